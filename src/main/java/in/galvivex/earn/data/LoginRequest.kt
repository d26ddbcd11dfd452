/*
 * Holds the identifier and password for sign-in, serializable with kotlinx.serialization.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val identifier: String, val password: String)
