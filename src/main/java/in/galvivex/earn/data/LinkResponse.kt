/*
 * Serializable payload with one required URL string, so decoding fails if that field is missing.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class LinkResponse(val url: String)
