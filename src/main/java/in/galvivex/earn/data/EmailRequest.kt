/*
 * Single-field JSON body carrying an email, sent by forgotPassword.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable data class EmailRequest(val email: String)
