/*
 * Calls the context's API client directly; nothing here catches failures.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.AccountsResponse
import `in`.galvivex.earn.ui.AppCtx

/** Loads the user's accounts. */
suspend fun loadAccounts(ctx: AppCtx): AccountsResponse {
    return ctx.api.accounts()
}
