/*
 * Carries a wallet snapshot decoded with kotlinx.serialization, with every money amount held as an
 * Int count of paise, alongside limits, KYC and payout state, withdrawals, transactions and
 * earning counters.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * Keys with a default may be missing from the input, giving null, an empty history or 0; a missing
 * key without a default, such as availablePaise or withdrawals, makes decoding fail.
 */
@Serializable
data class WalletResponse(
    val availablePaise: Int,
    /** Negative balance (paise). */
    val balanceNegativePaise: Int,
    val pendingPaise: Int,
    val reservedPaise: Int,
    val paidPaise: Int,
    val limits: Limits,
    val kycVerified: Boolean,
    val payoutMethod: PayoutMethodDto? = null,
    val kycStatus: String? = null,
    val kycMessage: String? = null,
    val withdrawals: List<WithdrawalDto>,
    val transactions: List<Txn>,
    val history: List<HistoryRow> = emptyList(),
    val payoutSchedule: PayoutScheduleInfo? = null,
    val balancePaise: Int = 0,
    val totalEarnedPaise: Int = 0,
    val todayEarnedPaise: Int = 0,
    val weekEarnedPaise: Int = 0,
    val monthEarnedPaise: Int = 0,
    val yearEarnedPaise: Int = 0,
    val tasksDone: Int = 0,
    val todayTasksDone: Int = 0,
    val referredUsers: Int = 0,
    val referralSharePaise: Int = 0,
    val referralSharePct: Int = 0,
)
