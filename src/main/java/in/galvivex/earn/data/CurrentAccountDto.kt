package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/** The account the session is signed in to. */
@Serializable
data class CurrentAccountDto(val type: String, val code: String? = null)
