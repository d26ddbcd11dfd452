/*
 * Serializable payload of optional identity fields and a token; each defaults to null, so any
 * subset may be set.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class KycCheckRequest(
    val aadhaarNumber: String? = null,
    val dob: String? = null,
    val fullName: String? = null,
    val pan: String? = null,
    val email: String? = null,
    val token: String? = null
)
