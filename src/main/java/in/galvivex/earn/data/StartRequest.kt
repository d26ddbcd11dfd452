/*
 * Carries a plan id and an accept flag; neither has a default, so decoding needs both.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class StartRequest(val planId: String, val accept: Boolean)
