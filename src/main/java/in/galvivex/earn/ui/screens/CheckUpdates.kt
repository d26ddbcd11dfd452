package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.Updates

/**
 * Runs an update check through the app's api, with the check flag set to true.
 */
suspend fun checkUpdates(ctx: AppCtx) {
    Updates.check(ctx.api, true)
}
