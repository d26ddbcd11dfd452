/*
 * Serializable payload whose single field, a team member id, defaults to null when it is absent.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class LinkRequest(
    val teamMemberId: String? = null,
)
