/*
 * Serializable record of three required strings: id, name and slug.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class Category(
    val id: String,
    val name: String,
    val slug: String,
)
