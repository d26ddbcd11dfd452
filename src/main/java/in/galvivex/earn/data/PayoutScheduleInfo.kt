/*
 * Carries payout schedule details as a kotlinx.serialization model.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys absent from the input decode as null, zero or empty lists.
 */
@Serializable
data class PayoutScheduleInfo(
    val schedule: String? = null,
    val title: String? = null,
    val `when`: String? = null,
    val nextLabel: String? = null,
    val minPaise: Int = 0,
    val options: List<ScheduleOption> = emptyList(),
    val terms: List<String> = emptyList(),
)
