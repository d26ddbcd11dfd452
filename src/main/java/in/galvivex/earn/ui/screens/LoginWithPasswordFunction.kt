/*
 * Packages a password login so it can be handed anywhere a () -> Unit is expected, with the scope,
 * api, state holders and success callback fixed when it is built; loginWithPassword does all of
 * the work.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import kotlinx.coroutines.CoroutineScope

/**
 * Zero-argument callable that forwards the captured state holders, api and callback to
 * loginWithPassword on every invoke.
 */
internal class LoginWithPasswordFunction(
    private val scope: CoroutineScope,
    private val identifier: MutableState<String>,
    private val error: MutableState<String?>,
    private val password: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val api: EarnApi,
    private val onLoggedIn: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The holders themselves are passed, not their values, so each invoke sees whatever
        // identifier and password the screen holds at that moment.
        loginWithPassword(
            scope = scope,
            identifier = identifier,
            error = error,
            password = password,
            busy = busy,
            api = api,
            onLoggedIn = onLoggedIn,
        )
    }
}
