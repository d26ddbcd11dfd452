/*
 * Serializable request body holding one boolean agreement flag.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable data class AgreeRequest(
    val agree: Boolean,
)
