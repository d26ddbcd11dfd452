/*
 * Models a skills response decoded with kotlinx.serialization. Every property has a default, so a
 * JSON object missing any key still decodes.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * Amounts use two units. The price and direct fields are whole rupees, while the earned, available
 * and paid fields are paise, so 150 rupees compares with 15000 paise.
 */
@Serializable
data class SkillsResponse(
    val comingSoon: Boolean = false,
    val live: SkillsLive? = null,
    val hasFullAccess: Boolean = false,
    val isEnrolled: Boolean = false,
    val isLaunched: Boolean = false,
    val planStatus: String? = null,
    val planStatusLabel: String? = null,
    val priceRupees: Int = 0,
    val originalPriceRupees: Int = 0,
    val directPercent: Int = 0,
    val directRupees: Int = 0,
    val earnedPaise: Int = 0,
    val categories: List<SkillCat> = emptyList(),
    val courses: List<SkillCourse> = emptyList(),
    val availablePaise: Int = 0,
    val paidPaise: Int = 0,
    val featured: List<SkillCourse> = emptyList(),
)
