/*
 * Serializable holder of five optional string fields, each defaulting to null.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * With null defaults, any field may be left out when building or decoding.
 */
@Serializable
data class SendOtpRequest(
    val mobile: String? = null,
    val referralCode: String? = null,
    val challengeToken: String? = null,
    val channel: String? = null,
    val action: String? = null,
)
