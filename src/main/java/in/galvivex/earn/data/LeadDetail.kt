/*
 * Holds one lead's record for kotlinx.serialization: status and rejection fields, campaign,
 * customer and team member, expected and credited payout amounts as whole paise, timestamps as
 * strings, and a list of history entries.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from decoded input and then take those defaults; the
 * rest, such as payoutText and submittedAt, must be present or decoding throws.
 */
@Serializable
data class LeadDetail(
    val id: String,
    val leadRef: String,
    val subId: String? = null,
    val status: String,
    val vendorStage: String? = null,
    val rejectionReason: String? = null,
    val campaign: LeadCampaign,
    val customerName: String,
    val mobile: String,
    val teamMember: MemberRef? = null,
    val source: String,
    val expectedPayoutPaise: Int? = null,
    val expectedIsMax: Boolean = false,
    val creditedPaise: Int? = null,
    val reversed: Boolean = false,
    val payoutText: String,
    val submittedAt: String,
    val updatedAt: String,
    val history: List<LeadHistory> = emptyList(),
    val supportPath: String? = null,
)
