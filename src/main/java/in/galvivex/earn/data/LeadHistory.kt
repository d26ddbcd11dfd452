/*
 * Serializable lead status entry with label and at string; note defaults to null, so input may
 * omit it.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class LeadHistory(
    val status: String,
    val label: String,
    val note: String? = null,
    val at: String
)
