/*
 * Holds a ticket's fields and its message list as one value that kotlinx.serialization can encode
 * and decode.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * When decoded input lacks canReply or messages, they default to true and an empty list.
 */
@Serializable
data class TicketDetail(
    val id: String,
    val ticketRef: String,
    val subject: String,
    val category: String,
    val status: String,
    val createdAt: String,
    val canReply: Boolean = true,
    val messages: List<TicketMessageItem> = emptyList(),
)
