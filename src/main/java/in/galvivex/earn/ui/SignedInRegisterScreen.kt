/*
 * Builds the registration destination titled Agent application, where back pops the nav stack and
 * done is passed through unchanged.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.ui.screens.RegisterScreen

internal fun SignedInRegisterScreen(
    api: EarnApi,
    nav: NavHostController,
    done: (String) -> Unit
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    RegisterScreen(api, { nav.popBackStack() }, false, {
        // Here it is the inner lambda's own argument, not the back-stack entry, and gets wrapped
        // with the API.
        RegisterAction.Call(
            api,
            it
        )
    }, "Agent application", done)
}
