/*
 * Holds an email and mobile number as one kotlinx-serializable value.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class PublisherStartRequest(
    val email: String,
    val mobile: String
)
