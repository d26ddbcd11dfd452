/*
 * Serializable payload with a single required status string and no other fields.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class UpdateMemberRequest(val status: String)
