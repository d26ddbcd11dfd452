package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.ui.AppCtx

/**
 * Unlike logoutAndExpire, this skips the apiCall wrapper and returns the result of ctx.api.me as
 * is.
 */
suspend fun fetchMe(ctx: AppCtx) = ctx.api.me()
