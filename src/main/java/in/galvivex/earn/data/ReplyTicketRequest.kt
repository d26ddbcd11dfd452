/*
 * Carries a single text body, serialized by kotlinx.serialization as one field.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class ReplyTicketRequest(val body: String)
