/*
 * Serializable lead tallies: one total plus separate pending, approved and rejected integer
 * counts.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class LeadCounts(
    val total: Int,
    val pending: Int,
    val approved: Int,
    val rejected: Int
)
