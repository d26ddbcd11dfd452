/*
 * Pairs a token string with an AgentDto, serializable with kotlinx.serialization.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(val token: String, val agent: AgentDto)
