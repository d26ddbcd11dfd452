/*
 * Exception carrying the message plus an optional code and a numeric status defaulting to 0.
 */
package `in`.galvivex.earn.data

class ApiError(
    message: String,
    val code: String? = null,
    val status: Int = 0
) : Exception(message)
