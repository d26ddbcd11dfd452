/*
 * Serializable reply: ok defaults to true, message and url to null.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class StartResponse(
    val ok: Boolean = true,
    val message: String? = null,
    val url: String? = null
)
