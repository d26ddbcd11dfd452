/*
 * Decodes a list of support tickets, and a missing tickets field becomes an empty list.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class SupportTicketsResponse(
    val tickets: List<SupportTicketItem> = emptyList()
)
