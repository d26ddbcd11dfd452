/*
 * Serializable payload for creating a ticket; portal is REFERRAL unless the caller sets it.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateTicketRequest(
    val category: String,
    val subject: String,
    val description: String,
    val portal: String = "REFERRAL",
)
