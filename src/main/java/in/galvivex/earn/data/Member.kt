/*
 * Carries one member's identity, status and pending, approved and rejected counts.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * Only mobile may be omitted when decoding, becoming null.
 */
@Serializable
data class Member(
    val id: String,
    val name: String,
    val memberCode: String,
    val mobileMasked: String,
    val mobile: String? = null,
    val status: String,
    val pending: Int,
    val approved: Int,
    val rejected: Int
)
