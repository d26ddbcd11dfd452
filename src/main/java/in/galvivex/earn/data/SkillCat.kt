package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

// A skill category: slug, display name and icon.
@Serializable
data class SkillCat(
    val slug: String,
    val name: String,
    val icon: String,
)
