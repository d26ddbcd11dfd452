/*
 * Renders TeamScreen, passing the given AppCtx straight through.
 */
package `in`.galvivex.earn.ui

import androidx.compose.runtime.Composable

import `in`.galvivex.earn.ui.screens.TeamScreen

/** Team screen. */
@Composable
internal fun TeamRoute(ctx: AppCtx) {
    TeamScreen(ctx)
}
