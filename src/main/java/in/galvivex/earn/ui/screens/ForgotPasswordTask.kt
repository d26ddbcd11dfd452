/*
 * Sends a password reset request and records the result in shared UI state. It sets either a sent
 * message or an error, then clears the busy flag.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.apiCall
import kotlinx.coroutines.CoroutineScope

internal class ForgotPasswordTask(
    val api: EarnApi,
    val emailState: MutableState<String>,
    val sentState: MutableState<String?>,
    val errorState: MutableState<String?>,
    val busyState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        apiCall(ForgotPasswordCall(api, emailState))
            .onSuccess {
                // Uses a fixed notice when the reply has no message.
                sentState.value = it.message ?: "If an account uses this email, a reset link has been sent."
            }
            .onFailure { errorState.value = it.message }
        busyState.value = false
    }
}
