package `in`.galvivex.earn.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.ui.screens.RegisterScreen

/** Register screen; back pops the back stack and `done` is passed straight through. */
@Composable
internal fun RegisterRoute(api: EarnApi, nav: NavHostController, done: (String?) -> Unit) {
    // The bare false binds by position, so reordering RegisterScreen's parameters silently changes
    // its meaning.
    RegisterScreen(api, onBack = remember(nav) { { nav.popBackStack() } }, false, onDone = done)
}
