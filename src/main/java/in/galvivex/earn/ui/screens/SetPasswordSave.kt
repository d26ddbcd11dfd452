/*
 * Submits the password via apiCall; on success the returned token goes to onDone, and on failure
 * its message is written into error.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.apiCall

internal suspend fun savePassword(
    api: EarnApi,
    token: String,
    purpose: String,
    next: MutableState<String>,
    error: MutableState<String?>,
    setBusy: (Boolean) -> Unit,
    onDone: (String) -> Unit,
) {
    apiCall(SetPasswordCall(api, token, purpose, next))
        .onSuccess { onDone(it.token) }
        .onFailure { error.value = it.message }
    // Reached after whichever result callback ran, so busy is cleared on success and failure
    // alike, after onDone on success.
    setBusy(false)
}
