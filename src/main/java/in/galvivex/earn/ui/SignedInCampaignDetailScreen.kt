/*
 * Turns a back-stack entry into the campaign detail screen by passing the route's id argument.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.galvivex.earn.ui.screens.CampaignDetailScreen

/**
 * The non-null assertion throws if the entry has no arguments or no id string.
 */
internal fun SignedInCampaignDetailScreen(ctx: AppCtx): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    CampaignDetailScreen(ctx, it.arguments?.getString("id")!!)
}
