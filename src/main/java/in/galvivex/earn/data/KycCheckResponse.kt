/*
 * Serializable reply; both string fields default to null, so absent keys still decode.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class KycCheckResponse(
    val duplicate: String? = null,
    val message: String? = null
)
