/*
 * Returns a destination body that shows SupportScreen with the shared context and ignores the
 * back-stack entry.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.galvivex.earn.ui.screens.SupportScreen

internal fun SignedInSupportScreen(ctx: AppCtx): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SupportScreen(ctx)
}
