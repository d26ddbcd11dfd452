/*
 * Serializable wrapper whose required items field holds a list of NotificationDto entries.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class NotificationsResponse(
    val items: List<NotificationDto>,
)
