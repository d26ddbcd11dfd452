/*
 * Fetches home data straight from ctx.api; any exception reaches the caller uncaught.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.HomeResponse
import `in`.galvivex.earn.ui.AppCtx

internal suspend fun fetchHome(ctx: AppCtx): HomeResponse = ctx.api.home()
