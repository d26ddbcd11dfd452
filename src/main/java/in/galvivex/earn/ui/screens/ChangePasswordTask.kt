/*
 * Runs a password change and writes the result into shared UI state: on success the new token goes
 * to onDone, and on failure the error message goes to errorState.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.apiCall
import kotlinx.coroutines.CoroutineScope

internal class ChangePasswordTask(
    val api: EarnApi,
    val identifier: String,
    val currentPassword: String,
    val nextState: MutableState<String>,
    val onDone: (String) -> Unit,
    val errorState: MutableState<String?>,
    val busyState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        apiCall(ChangePasswordCall(api, identifier, currentPassword, nextState))
            .onSuccess { onDone(it.token) }
            .onFailure { errorState.value = it.message }
        // The busy flag is cleared after either outcome, so the form works again whether the
        // change succeeded or failed.
        busyState.value = false
    }
}
