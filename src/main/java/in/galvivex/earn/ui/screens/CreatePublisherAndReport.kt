package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.AppCtx

// Creates the publisher account and adopts the returned token, or hands the error to the screen.
internal suspend fun createPublisherAndReport(ctx: AppCtx, failed: (Throwable) -> Unit) {
    // Same flow as switchAccountAndReport; onSwitched runs only when the call succeeds.
    apiCall { createPublisherRequest(ctx) }
        .onSuccess { ctx.onSwitched(it.token) }
        .onFailure { t -> failed(t) }
}
