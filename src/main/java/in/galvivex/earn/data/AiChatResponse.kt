/*
 * Models one decoded AI chat reply; every property has a default, so kotlinx.serialization can
 * decode a payload missing any key, leaving reply and messages empty and the rest null or false.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class AiChatResponse(
    val reply: String = "",
    val sessionId: String? = null,
    val sessionRef: String? = null,
    val state: String? = null,
    val language: String? = null,
    val agentName: String? = null,
    val messages: List<ChatHistoryMessage> = emptyList(),
    val toolCalled: String? = null,
    val awaitingOtp: Boolean = false,
    val error: String? = null
)
