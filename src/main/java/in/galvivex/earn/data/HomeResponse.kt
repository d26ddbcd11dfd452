/*
 * Holds one decoded home payload: banners, paise balances as Int, categories, popular campaigns,
 * lead counts, team size and optional extras.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * Only agent, socialLinks and unreadNotifications may be absent when decoding; a missing field
 * without a default makes kotlinx.serialization throw.
 */
@Serializable
data class HomeResponse(
    val banners: List<Banner>,
    val pendingPaise: Int,
    val paidPaise: Int,
    val availablePaise: Int,
    val categories: List<Category>,
    val popular: List<CampaignCard>,
    val leads: LeadCounts,
    val activeTeamMembers: Int,
    val agent: HomeAgent? = null,
    val socialLinks: List<SocialLinkDto> = emptyList(),
    /** Unread in-app notifications. */
    val unreadNotifications: Int = 0,
)
