/*
 * Fetches the notifications response by delegating to the api held by the AppCtx.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.NotificationsResponse
import `in`.galvivex.earn.ui.AppCtx

internal suspend fun fetchNotifications(ctx: AppCtx): NotificationsResponse {
    return ctx.api.notifications()
}
