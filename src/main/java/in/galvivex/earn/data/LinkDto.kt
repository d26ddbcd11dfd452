/*
 * Serializable link holding a URL, an optional member reference and a click count that defaults to
 * zero.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class LinkDto(
    val url: String,
    val teamMember: MemberRef? = null,
    val clicks: Int = 0,
)
