/*
 * Navigation destination that draws KycStatusScreen from the AppCtx alone; the scope and
 * back-stack entry are not passed on.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import `in`.galvivex.earn.ui.screens.KycStatusScreen

internal class KycStatusRoute(private val ctx: AppCtx) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        KycStatusScreen(ctx)
    }
}
