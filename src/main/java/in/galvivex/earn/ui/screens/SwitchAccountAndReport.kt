package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.AppCtx

// Switches account and adopts the returned token, or hands the error to the screen.
internal suspend fun switchAccountAndReport(ctx: AppCtx, failed: (Throwable) -> Unit) {
    // The token is adopted only on success; failures never reach onSwitched.
    apiCall { switchAccountRequest(ctx) }
        .onSuccess { ctx.onSwitched(it.token) }
        .onFailure { t -> failed(t) }
}
