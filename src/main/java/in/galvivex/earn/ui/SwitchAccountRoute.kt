/*
 * Renders SwitchAccountScreen, handing it the given AppCtx with no extra arguments.
 */
package `in`.galvivex.earn.ui

import androidx.compose.runtime.Composable

import `in`.galvivex.earn.ui.screens.SwitchAccountScreen

/** Switch-account screen. */
@Composable
internal fun SwitchAccountRoute(ctx: AppCtx) {
    SwitchAccountScreen(ctx)
}
