/*
 * Campaign counts for serialization; any count missing from the input decodes as zero.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class CampaignStats(
    val clicks: Int = 0,
    val leads: Int = 0,
    val pending: Int = 0,
    val approved: Int = 0,
    val rejected: Int = 0
)
