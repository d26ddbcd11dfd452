/*
 * Serializable request payload holding one optional note, which defaults to null when omitted.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class ApplyRequest(val note: String? = null)
