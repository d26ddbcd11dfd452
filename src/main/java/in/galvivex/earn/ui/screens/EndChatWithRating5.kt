/*
 * Ends the chat on the store with a fixed rating of "5" and no comment.
 */
package `in`.galvivex.earn.ui.screens

suspend fun endChatWithRating5(store: ChatStore) {
    store.endChat("5", null)
}
