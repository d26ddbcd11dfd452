/*
 * Holds one chat session's history as decoded by kotlinx.serialization, with defaults filling any
 * missing fields.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to null strings, zero unread, no typing and an empty message list.
 */
@Serializable
data class ChatHistoryResponse(
    val success: Boolean = true,
    val sessionId: String? = null,
    val status: String? = null,
    val sessionRef: String? = null,
    val state: String? = null,
    val language: String? = null,
    val agentName: String? = null,
    val agentTyping: Boolean = false,
    val unreadCount: Int = 0,
    val messages: List<ChatHistoryMessage> = emptyList()
)
