/*
 * Serializable model of a pending result with an email and optional message.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails if pending or email is absent.
 */
@Serializable
data class PendingResponse(val pending: String, val email: String, val message: String? = null)
