package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

// A skill course card; categorySlug ties it to its SkillCat.
@Serializable
data class SkillCourse(
    val slug: String,
    val title: String,
    val category: String,
    val thumbnailUrl: String? = null,
    val videos: Int = 0,
    val priceRupees: Int? = null,
    val isUnlocked: Boolean = false,
    val categorySlug: String = "",
)
