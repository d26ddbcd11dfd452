/*
 * Serializable record of an id and status; reason and reviewedAt default to null when absent from
 * input.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class ApplicationDto(
    val id: String,
    val status: String,
    val reason: String? = null,
    val reviewedAt: String? = null,
)
