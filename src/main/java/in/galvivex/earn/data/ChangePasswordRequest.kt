/*
 * Serializable payload carrying identifier, password and newPassword, each a required string.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequest(
    val identifier: String,
    val password: String,
    val newPassword: String,
)
