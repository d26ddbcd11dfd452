/*
 * Serializable transaction record: amount is an integer paise count, and description defaults to
 * null when absent.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class Txn(
    val txnRef: String,
    val type: String,
    val bucket: String,
    val amountPaise: Int,
    val createdAt: String,
    val description: String? = null,
)
