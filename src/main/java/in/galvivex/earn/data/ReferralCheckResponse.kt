/*
 * Serializable ok flag, plus name, code and error fields that default to null when absent.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class ReferralCheckResponse(
    val ok: Boolean,
    val name: String? = null,
    val code: String? = null,
    val error: String? = null
)
