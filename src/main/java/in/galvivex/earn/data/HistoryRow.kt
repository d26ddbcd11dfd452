package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/** One row of the history list. */
@Serializable
data class HistoryRow(
    val kind: String,
    val label: String,
    val amountPaise: Int,
    val detail: String,
    val txnRef: String,
    val createdAt: String,  // ISO-8601 timestamp
    val leadId: String? = null,
)
