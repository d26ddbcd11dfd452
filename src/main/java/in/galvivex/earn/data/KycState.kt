package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * KYC verification state.
 *
 * @param status verification status.
 * @param submittedAt submission time, null when absent.
 * @param reason optional note on the status, null when absent.
 */
@Serializable
data class KycState(
    val status: String,
    val submittedAt: String? = null,
    val reason: String? = null,
)
