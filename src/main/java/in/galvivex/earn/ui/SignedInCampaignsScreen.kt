/*
 * Shows the campaigns screen with the entry's optional category argument; a missing argument
 * bundle or key passes null.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.galvivex.earn.ui.screens.CampaignsScreen

internal fun SignedInCampaignsScreen(ctx: AppCtx): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    CampaignsScreen(ctx, it.arguments?.getString("category"))
}
