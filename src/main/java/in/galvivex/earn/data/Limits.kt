/*
 * Holds a minimum and a maximum amount, both as whole paise.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class Limits(val minPaise: Int, val maxPaise: Int)
