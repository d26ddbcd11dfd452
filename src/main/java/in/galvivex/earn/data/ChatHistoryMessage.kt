package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * A single chat message from the chat history.
 */
@Serializable
data class ChatHistoryMessage(
    val id: String,
    val seq: Long = 0L,
    val role: String = "",
    val senderType: String = "AI",
    val senderName: String? = null,
    val content: String = "",
    val toolCalled: String? = null,
    val actions: List<ChatAction> = emptyList(),
    val clientMsgId: String? = null,
    val createdAt: String? = null
)
