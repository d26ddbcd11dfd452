/*
 * One decoded notification: id, title and body are required, read defaults to false, and the rest
 * may be absent.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class NotificationDto(
    val id: String,
    val read: Boolean = false,
    val title: String,
    val body: String,
    val imageUrl: String? = null,
    val campaignSlug: String? = null,
    val campaignId: String? = null,
    val link: String? = null,
)
