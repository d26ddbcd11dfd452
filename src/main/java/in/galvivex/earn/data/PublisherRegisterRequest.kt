/*
 * Serializable publisher registration payload whose six fields are all required, since none has a
 * default.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class PublisherRegisterRequest(
    val name: String,
    val email: String,
    val mobile: String,
    val password: String,
    val confirm: String,
    val agree: Boolean,
)
