package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.MeResponse
import `in`.galvivex.earn.ui.AppCtx

/**
 * Nothing is caught here; exceptions from me() reach the caller.
 */
private suspend fun fetchMe(ctx: AppCtx): MeResponse = ctx.api.me()
