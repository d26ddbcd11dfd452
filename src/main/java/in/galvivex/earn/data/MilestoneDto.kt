package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/** A milestone with its reward in paise and optional terms. */
@Serializable
data class MilestoneDto(
    val key: String,
    val name: String,
    val rewardPaise: Int = 0,
    val mandatory: Boolean = false,
    val terms: String? = null,
)
