/*
 * Carries one campaign's details as immutable values, with payout and bonus amounts stored as Int
 * fields.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * When decoding, the generated serializer requires id, name, vendorName, isOpen and
 * teamLinksEnabled; any other missing property falls back to its default of null or zero.
 */
@Serializable
data class CampaignDetail(
    val id: String,
    val name: String,
    val vendorName: String,
    val category: String? = null,
    val logoUrl: String? = null,
    val bannerUrl: String? = null,
    val description: String? = null,
    val qualification: String? = null,
    val terms: String? = null,
    val payoutPaise: Int = 0,
    val startDate: String? = null,
    val endDate: String? = null,
    val isOpen: Boolean,
    val teamLinksEnabled: Boolean,
    val bonusAfterLeads: Int? = null,
    val bonusPerLeadPaise: Int? = null,
)
