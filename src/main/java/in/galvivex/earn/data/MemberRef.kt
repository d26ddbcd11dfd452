/*
 * Identifies a member by name and code; the id may be omitted.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class MemberRef(
    val id: String? = null,
    val name: String,
    val memberCode: String
)
