/*
 * Adapts verifyCode to a no-argument click callback by capturing the scope, the API and the
 * registration screen's state holders once, at construction.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState

import `in`.galvivex.earn.data.EarnApi

import kotlinx.coroutines.CoroutineScope

/**
 * Click handler that runs [verifyCode] with the registration screen's state.
 */
internal class VerifyAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val api: EarnApi,
    private val pendingState: MutableState<String?>,
    private val codeState: MutableState<String>,
    private val verifiedState: MutableState<String?>,
    private val stepState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // The state holders themselves are passed, not their values, so verifyCode works with the
        // screen's state as it stands at click time.
        verifyCode(scope, busy, error, api, pendingState, codeState, verifiedState, stepState)
    }
}
