/*
 * Immutable outgoing chat entry; at defaults to creation time in epoch milliseconds, and failed
 * starts false.
 */
package `in`.galvivex.earn.ui.screens

data class PendingChat(
    val clientMsgId: String,
    val text: String,
    val action: String?,
    val at: Long = System.currentTimeMillis(),
    val failed: Boolean = false,
)
