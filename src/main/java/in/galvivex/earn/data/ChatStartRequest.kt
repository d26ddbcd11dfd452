/*
 * Serializable chat start payload; every field may be omitted, channel then defaulting to APP.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatStartRequest(
    val sessionId: String? = null,
    val language: String? = null,
    val channel: String = "APP",
)
