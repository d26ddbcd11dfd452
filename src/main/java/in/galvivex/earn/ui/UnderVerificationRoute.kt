/*
 * Navigation destination that draws UnderVerificationScreen, with two callbacks wired to AppCtx
 * navigation.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import `in`.galvivex.earn.ui.screens.UnderVerificationScreen

internal class UnderVerificationRoute(private val ctx: AppCtx) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The first lambda pops the back stack, and the second calls openTab with "home".
        UnderVerificationScreen(
            { ctx.nav.popBackStack() },
            { ctx.openTab("home") },
        )
    }
}
