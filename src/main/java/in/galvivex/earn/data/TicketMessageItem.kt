/*
 * Serializable record of one ticket message; a missing attachmentPath decodes as null, while every
 * other field is required.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class TicketMessageItem(
    val id: String,
    val fromAgent: Boolean,
    val body: String,
    val attachmentPath: String? = null,
    val createdAt: String,
)
