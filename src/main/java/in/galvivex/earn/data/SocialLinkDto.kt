/*
 * Pairs a platform string with a URL; both fields must be present when decoding.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class SocialLinkDto(val platform: String, val url: String)
