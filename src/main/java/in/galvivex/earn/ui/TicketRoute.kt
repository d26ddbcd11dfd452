/*
 * Navigation destination that shows TicketScreen for the route's id argument.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import `in`.galvivex.earn.ui.screens.TicketScreen

internal class TicketRoute(private val ctx: AppCtx) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The entry needs an "id" string argument, because both non-null assertions throw without
        // one.
        TicketScreen(ctx, entry.arguments!!.getString("id")!!)
    }
}
