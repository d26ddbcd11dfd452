package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * A lead campaign.
 */
@Serializable
data class LeadCampaign(
    val id: String,
    val name: String,
    val code: String? = null,
    val category: String? = null,
    val logoUrl: String? = null,
    val qualification: String? = null,
)
