package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * Response to a send-OTP request. Only `success` is required; every other field is
 * optional and falls back to its default when absent.
 */
@Serializable
data class SendOtpResponse(
    val success: Boolean,
    val challengeToken: String? = null,
    val isRegistered: Boolean = false,
    val channel: String? = null,
    val mobileMasked: String? = null,
    val emailMasked: String? = null,
    val emailSent: Boolean = false,
    val cooldownSeconds: Int? = null,
    val message: String? = null,
    val error: String? = null,
)
