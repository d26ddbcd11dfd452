/*
 * Holds one agent's name, KYC status, and optional code and photo URL.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * When decoding, only name is required; missing fields take their defaults.
 */
@Serializable
data class HomeAgent(
    val name: String,
    val agentCode: String? = null,
    val kycStatus: String = "",
    val photoUrl: String? = null,
)
