/*
 * Serializable support ticket; priority, description and updatedAt may be omitted thanks to their
 * defaults, while the other six fields are required.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class SupportTicketItem(
    val id: String,
    val ticketRef: String,
    val subject: String,
    val category: String,
    val status: String,
    val priority: String? = null,
    val description: String = "",
    val createdAt: String,
    val updatedAt: String? = null
)
