/*
 * Shared flag whose @Volatile writes are seen by reads on any thread.
 */
package `in`.galvivex.earn.ui.screens

object SupportChatVisibility {
    @Volatile var visible = false
}
