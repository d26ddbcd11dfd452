/*
 * Serializable result with a flag and two optional texts; fields missing from decoded input become
 * ok true, message null and ref null.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class OkResponse(
    val ok: Boolean = true,
    val message: String? = null,
    val ref: String? = null,
)
