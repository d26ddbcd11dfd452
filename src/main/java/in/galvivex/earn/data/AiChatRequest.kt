/*
 * Serializable chat request in which every field may be left out: decoding fills absent ones with
 * null, or with "APP" for channel.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable data class AiChatRequest(
    val message:     String? = null,
    val action:      String? = null,
    val clientMsgId: String? = null,
    val sessionId:   String? = null,
    val language:    String? = null,
    val channel:     String  = "APP",
)
