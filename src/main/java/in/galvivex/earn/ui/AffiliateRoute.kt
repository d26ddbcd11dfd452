/*
 * Navigation destination that draws WebScreen using the AppCtx it was built with.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import `in`.galvivex.earn.ui.screens.WebScreen

internal class AffiliateRoute(private val ctx: AppCtx) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The path, title and flag are fixed, so every visit shows the same page.
        WebScreen(ctx, "/courses/affiliate", "Share & Earn", false)
    }
}
