/*
 * Serializable payload for completing a publisher signup; payoutSchedule and referralCode may be
 * omitted, defaulting to null.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class PublisherCompleteRequest(
    val verified: String,
    val name: String,
    val password: String,
    val confirm: String,
    val agree: Boolean,
    val payoutSchedule: String? = null,
    val referralCode: String? = null,
)
