/*
 * Serializable status record without an id; reason and submittedAt default to null when absent
 * from input.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class ApplicationStateDto(
    val status: String,
    val reason: String? = null,
    val submittedAt: String? = null,
)
