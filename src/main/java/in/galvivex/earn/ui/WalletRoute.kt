/*
 * Renders WalletScreen, passing the given AppCtx straight through unchanged.
 */
package `in`.galvivex.earn.ui

import androidx.compose.runtime.Composable

import `in`.galvivex.earn.ui.screens.WalletScreen

/** Wallet screen. */
@Composable
internal fun WalletRoute(ctx: AppCtx) {
    WalletScreen(ctx)
}
