package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.apiCall

private suspend fun savePassword(
    api: EarnApi,
    token: String,
    purpose: String,
    next: String,
    errBox: MutableState<String?>,
    setBusy: (Boolean) -> Unit,
    onDone: (String) -> Unit,
) {
    // Blank purpose and next are sent as null, not as empty strings.
    apiCall { api.setPassword(token, purpose.ifBlank { null }, next.ifBlank { null }) }
        .onSuccess { onDone(it.token) }
        .onFailure { errBox.value = it.message }
    // Runs after onDone or the error message is set.
    setBusy(false)
}
