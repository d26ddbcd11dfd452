/*
 * Serializable chat feedback where only rating is required; sessionId and comment default to null
 * when absent.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatFeedbackRequest(
    val sessionId: String? = null,
    val rating: String,
    val comment: String? = null
)
