/*
 * Holds a serializable agent payload; missing restrictions, unread count and kyc fall back to
 * empty, zero and null.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val agent: AgentDto,
    val restrictions: List<Restriction> = emptyList(),
    val unreadNotifications: Int = 0,
    val kyc: KycState? = null,
)
