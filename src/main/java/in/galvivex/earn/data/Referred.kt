/*
 * Serializable record of one referred account, listed within ReferralResponse.recent.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class Referred(
    val name: String,
    val accountType: String,
    val status: String,
    val joinedAt: String
)
