/*
 * Navigation destination that draws WebScreen using the AppCtx it was built with.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import `in`.galvivex.earn.ui.screens.WebScreen

internal class CampaignsRoute(private val ctx: AppCtx) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // This route passes true, where the course routes in this package pass false.
        WebScreen(ctx, "/campaigns", "Campaigns", true)
    }
}
