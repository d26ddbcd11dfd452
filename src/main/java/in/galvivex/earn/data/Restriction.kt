/*
 * Pairs a type string with a reason string; neither has a default, so decoding requires both.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class Restriction(val type: String, val reason: String)
