/*
 * Asks the API to create a publisher account, with agreement set to true.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.AgreeRequest
import `in`.galvivex.earn.ui.AppCtx

internal suspend fun createPublisherRequest(ctx: AppCtx) =
    ctx.api.createPublisher(AgreeRequest(true))
