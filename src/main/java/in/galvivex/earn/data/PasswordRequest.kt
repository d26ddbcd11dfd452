/*
 * Serializable wrapper whose only field is one password string.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable data class PasswordRequest(val password: String)
