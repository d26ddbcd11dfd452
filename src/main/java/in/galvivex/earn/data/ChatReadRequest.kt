/*
 * Serializable chat read payload; seq and typing stay null unless supplied.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatReadRequest(
    val sessionId: String,
    val seq: Long? = null,
    val typing: Boolean? = null,
)
