/*
 * Returns the wallet response fetched through the context's API client.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.WalletResponse
import `in`.galvivex.earn.ui.AppCtx

internal suspend fun loadWallet(ctx: AppCtx): WalletResponse = ctx.api.wallet()
