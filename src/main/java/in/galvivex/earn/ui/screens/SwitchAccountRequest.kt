/*
 * Asks the API to switch accounts; the caller adopts the returned token.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.ui.AppCtx

internal suspend fun switchAccountRequest(ctx: AppCtx) = ctx.api.switchAccount()
