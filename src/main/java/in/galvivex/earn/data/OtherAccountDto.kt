/*
 * Serializable account record; code and note default to null, so decoded input may omit them.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable data class OtherAccountDto(
    val type: String,
    val code: String? = null,
    val status: String,
    val kycStatus: String,
    val canSwitch: Boolean,
    val note: String? = null,
)
