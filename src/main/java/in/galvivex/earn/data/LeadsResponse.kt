/*
 * Holds one decoded page of leads with their counts; a missing campaigns field decodes as an empty
 * list.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class LeadsResponse(
    val counts: LeadCounts,
    val items: List<LeadItem>,
    val page: Int,
    val campaigns: List<CampaignFilterItem> = emptyList(),
)
