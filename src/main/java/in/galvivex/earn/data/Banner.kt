/*
 * Serializable banner record with three required strings; the description and action fields are
 * optional and default to null.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class Banner(
    val id: String,
    val imageUrl: String,
    val title: String,
    val description: String? = null,
    val actionLabel: String? = null,
    val actionUrl: String? = null,
)
