/*
 * Serializable token check result, whose name and agentCode decode as null when absent.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class TokenInfo(
    val valid: Boolean,
    val name: String? = null,
    val agentCode: String? = null,
)
