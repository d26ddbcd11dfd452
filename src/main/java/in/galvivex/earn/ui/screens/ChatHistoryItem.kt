package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import `in`.galvivex.earn.data.ChatHistoryMessage

internal class ChatHistoryItem(
    private val items: List<Any?>,
    private val t: Map<String, String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The cast throws if the item at this index is not a ChatHistoryMessage.
        val message = items[i] as ChatHistoryMessage
        ChatBubble(message, t)
    }
}
