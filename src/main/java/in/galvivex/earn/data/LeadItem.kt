package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * A single lead row. `mobileMasked` is always present; the plain `mobile`,
 * the team, vendor-tracking (`vendorStage`, `subId`) and payout fields
 * (`payoutPaise`, `payoutNote`) are optional and default to null.
 */
@Serializable
data class LeadItem(
    val id: String,
    val leadRef: String,
    val campaign: String,
    val category: String? = null,
    val customerName: String,
    val mobileMasked: String,
    val mobile: String? = null,
    val teamMember: String? = null,
    val status: String,
    val rejectionReason: String? = null,
    val submittedAt: String,
    val updatedAt: String,
    val vendorStage: String? = null,
    val subId: String? = null,
    val campaignLogo: String? = null,
    val payoutPaise: Int? = null,
    val payoutNote: String? = null,
)
