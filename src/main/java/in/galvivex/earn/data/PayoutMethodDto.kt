/*
 * Serializable record of upiMasked and status; neither has a default, so decoding requires both.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable data class PayoutMethodDto(val upiMasked: String, val status: String)
