/*
 * Maps a lazy-list row index to the history message at that position and draws it as a bubble
 * using the string table t.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import `in`.galvivex.earn.data.ChatHistoryMessage

internal class ChatHistoryItem(
    private val items: List<ChatHistoryMessage>,
    private val t: Map<String, String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val message = items[i]
        ChatBubble(message, t)
    }
}
