/*
 * Describes one filter choice for serialization; a missing logo decodes as null.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class CampaignFilterItem(
    val id: String,
    val name: String,
    val logoUrl: String? = null
)
