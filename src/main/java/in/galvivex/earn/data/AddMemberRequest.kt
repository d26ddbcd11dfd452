/*
 * Serializable payload with a required name and mobile, neither having a default.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class AddMemberRequest(
    val name: String,
    val mobile: String,
)
