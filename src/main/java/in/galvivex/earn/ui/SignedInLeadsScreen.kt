/*
 * Returns a destination body that shows LeadsScreen with the shared context and ignores the
 * back-stack entry.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.galvivex.earn.ui.screens.LeadsScreen

internal fun SignedInLeadsScreen(ctx: AppCtx): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    LeadsScreen(ctx)
}
