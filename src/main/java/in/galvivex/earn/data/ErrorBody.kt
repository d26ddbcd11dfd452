/*
 * Serializable shape with two optional strings, each null when absent.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable data class ErrorBody(val error: String? = null, val code: String? = null)
