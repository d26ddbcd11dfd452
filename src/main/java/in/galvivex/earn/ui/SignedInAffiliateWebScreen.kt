/*
 * Returns a navigation destination body that shows WebScreen on the affiliate courses path, titled
 * Share & Earn, with its flag true.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.galvivex.earn.ui.screens.WebScreen

internal fun SignedInAffiliateWebScreen(ctx: AppCtx): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    WebScreen(ctx, "/courses/affiliate", "Share & Earn", true)
}
