/*
 * Shows the profile screen, passing the shared AppCtx straight through.
 */
package `in`.galvivex.earn.ui

import androidx.compose.runtime.Composable

import `in`.galvivex.earn.ui.screens.ProfileScreen

/** Profile screen. */
@Composable
internal fun ProfileRoute(ctx: AppCtx) {
    ProfileScreen(ctx)
}
