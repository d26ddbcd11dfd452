/*
 * Holds a title and an optional thumbnail URL; kotlinx.serialization lets the thumbnail be missing
 * when decoding.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class SkillsLive(val title: String, val thumbnailUrl: String? = null)
