package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/** The pending registration and the code that was emailed for it. */
@Serializable
data class VerifyRequest(val pending: String, val code: String)
