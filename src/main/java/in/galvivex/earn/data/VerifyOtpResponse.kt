/*
 * Decoded verification result; isNewUser defaults to false, and token and error may be absent.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class VerifyOtpResponse(
    val success: Boolean,
    val isNewUser: Boolean = false,
    val token: String? = null,
    val error: String? = null,
)
