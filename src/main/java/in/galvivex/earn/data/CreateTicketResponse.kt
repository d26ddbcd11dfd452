/*
 * Serializable ticket-creation result: success is required, while ticketId, ticketRef and message
 * default to null when absent.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateTicketResponse(
    val success: Boolean,
    val ticketId: String? = null,
    val ticketRef: String? = null,
    val message: String? = null,
)
