/*
 * Describes one withdrawal record for kotlinx serialization, with the amount held as integer
 * paise.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be left out of decoded input.
 */
@Serializable
data class WithdrawalDto(
    val ref: String,
    val amountPaise: Int,
    val status: String,
    val createdAt: String,
    val utr: String? = null,
    val reason: String? = null,
    val cycleLabel: String? = null,
)
