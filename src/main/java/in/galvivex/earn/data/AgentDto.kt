/*
 * Holds one agent's profile as a kotlinx.serialization data class; when decoding, every property
 * with a default is optional and takes that default if its key is absent.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, name, email, mobileMasked, status or kycStatus is missing, since they have
 * no defaults; a missing accountType becomes "AGENT".
 */
@Serializable
data class AgentDto(
    val id: String,
    val name: String,
    val agentCode: String? = null,
    val email: String,
    val mobileMasked: String,
    val status: String,
    val kycStatus: String,
    val mobile: String? = null,
    val joinedAt: String? = null,
    val displayName: String? = null,
    val nameVerified: Boolean = false,
    /** URL of the agent's profile photo, or null when none. */
    val photoUrl: String? = null,
    /** Origin of [photoUrl]. */
    val photoSource: String? = null,
    val accountType: String = "AGENT",
    val hasLinkedAccount: Boolean = false,
    val payoutSchedule: String? = null,
    val partnerAgent: Boolean = false,
)
