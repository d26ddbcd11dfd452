package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * Only [current] is required; every other field falls back to its default
 * when the key is missing.
 */
@Serializable
data class AccountsResponse(
    val current: CurrentAccountDto,
    val other: OtherAccountDto? = null,
    val application: ApplicationStateDto? = null,
    val canCreatePublisher: Boolean = false,
    val canApplyAgent: Boolean = false,
    val reusableKycStatus: String? = null,
    val canLinkExisting: Boolean = false,
)
