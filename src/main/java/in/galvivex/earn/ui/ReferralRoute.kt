/*
 * Navigation destination that draws ReferralScreen from its AppCtx.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import `in`.galvivex.earn.ui.screens.ReferralScreen

internal class ReferralRoute(private val ctx: AppCtx) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The publisher flag is read from AppCtx each time invoke runs, not from the route
        // arguments.
        ReferralScreen(ctx, ctx.isPublisher)
    }
}
