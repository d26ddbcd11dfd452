/*
 * Decodes a payload whose single required campaigns field holds a list of CampaignCard.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class CampaignsResponse(val campaigns: List<CampaignCard>)
