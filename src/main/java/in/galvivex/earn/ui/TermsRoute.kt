package `in`.galvivex.earn.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import `in`.galvivex.earn.ui.screens.TermsScreen

/** Terms of Service; back pops the back stack. */
@Composable
internal fun TermsRoute(nav: NavHostController) {
    // remember(nav) reuses the back lambda until the navigation controller changes.
    TermsScreen(onBack = remember(nav) { { nav.popBackStack() } })
}
