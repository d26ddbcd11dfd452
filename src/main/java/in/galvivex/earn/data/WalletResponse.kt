package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the JSON, but decoding fails if any field without a
 * default is absent.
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
    val payoutSchedule: PayoutScheduleInfo? = null
)
