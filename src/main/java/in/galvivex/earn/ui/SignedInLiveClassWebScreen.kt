/*
 * Returns a navigation destination body that opens WebScreen on the live courses path, titled Live
 * Class, with its flag true.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.galvivex.earn.ui.screens.WebScreen

internal fun SignedInLiveClassWebScreen(ctx: AppCtx): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    WebScreen(ctx, "/courses/live", "Live Class", true)
}
