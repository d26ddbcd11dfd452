package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/** Campaign plus this creator's application and links. */
@Serializable
data class CampaignDetailResponse(
    val campaign: CampaignDetail,
    val application: ApplicationDto? = null,
    val canGenerateLinks: Boolean,
    val teamMembers: List<MemberRef> = emptyList(),
    val links: List<LinkDto> = emptyList(),
    val canApply: Boolean? = null,
    val applyBlocker: String? = null,
    val supportPath: String? = null,
    val milestones: List<MilestoneDto> = emptyList(),
    val stats: CampaignStats? = null,
    /** Id of the campaign plan, when one exists. */
    val planId: String? = null,
    val canStart: Boolean = false,
)
