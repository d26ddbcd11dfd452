/*
 * Renders HomeScreen for the signed-in state, handing it the given AppCtx.
 */
package `in`.galvivex.earn.ui

import androidx.compose.runtime.Composable

import `in`.galvivex.earn.ui.screens.HomeScreen

/** Signed-in home screen. */
@Composable
internal fun SignedInHomeRoute(ctx: AppCtx) {
    HomeScreen(ctx)
}
