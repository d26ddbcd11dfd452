/*
 * Decodes a list of team members; members has no default, so decoding needs that field present.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class TeamResponse(
    val members: List<Member>
)
