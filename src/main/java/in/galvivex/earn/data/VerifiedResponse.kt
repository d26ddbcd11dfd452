/*
 * Serializable reply with a required verified string; email falls back to null when missing.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class VerifiedResponse(val verified: String, val email: String? = null)
