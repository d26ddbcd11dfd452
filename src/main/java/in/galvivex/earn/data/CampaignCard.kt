package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/** Card-shaped projection of a campaign. */
@Serializable
data class CampaignCard(
    val id: String,
    val name: String,
    val vendorName: String,
    val category: String? = null,
    val logoUrl: String? = null,
    val payoutPaise: Int = 0,
    val endDate: String? = null,
    val applicationStatus: String? = null,
)
