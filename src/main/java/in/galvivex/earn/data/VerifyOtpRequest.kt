/*
 * Serializable request body pairing a challenge token and code with three optional fields.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * The three nullable fields default to null, so callers may omit them.
 */
@Serializable
data class VerifyOtpRequest(
    val challengeToken: String,
    val code: String,
    val fullName: String? = null,
    val accountType: String? = null,
    val referralCode: String? = null,
)
