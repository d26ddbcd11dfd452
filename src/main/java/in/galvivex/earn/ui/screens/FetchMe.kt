package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.MeFetcher

/**
 * Nothing is caught here; exceptions from me() reach the caller.
 * Unlike logoutAndExpire, this skips the apiCall wrapper and returns the result of ctx.api.me as
 * is.
 */
suspend fun fetchMe(ctx: AppCtx) = MeFetcher(ctx.api)()
