/*
 * Generic navigation destination that draws WebScreen with the path and title taken from the route
 * arguments.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import `in`.galvivex.earn.ui.screens.WebScreen

internal class WebPathRoute(private val ctx: AppCtx) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // If the arguments are missing, the path falls back to "/home".
        val path = entry.arguments?.getString("path") ?: "/home"
        val title = entry.arguments?.getString("title") ?: ""
        // Unlike the fixed routes, this call passes no fourth argument.
        WebScreen(ctx, path, title)
    }
}
