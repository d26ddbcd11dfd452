/*
 * Serializable payload carrying a token, a purpose and a password.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class SetPasswordRequest(val token: String, val purpose: String, val password: String)
