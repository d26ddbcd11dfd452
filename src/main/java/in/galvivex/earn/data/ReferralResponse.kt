/*
 * Holds a serializable referral summary; recent and percent take their defaults when absent from
 * input.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class ReferralResponse(
    val code: String,
    val url: String,
    val referredCount: Int,
    val earnedPaise: Int,
    val recent: List<Referred> = emptyList(),
    val percent: Double = 10.0
)
