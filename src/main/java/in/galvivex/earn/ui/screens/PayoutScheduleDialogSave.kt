/*
 * Saves the payout schedule for the dialog: success only calls onDone, and failure sets the
 * dialog's error text or calls onExpired.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.ScheduleRequest
import `in`.galvivex.earn.data.SessionExpired
import `in`.galvivex.earn.data.apiCall

suspend fun saveDialogPayoutSchedule(api: EarnApi, v: String, onDone: () -> Unit, onExpired: () -> Unit, error: MutableState<String?>, busy: MutableState<Boolean>) {
    val r = apiCall { api.setPayoutSchedule(ScheduleRequest(v)) }
    r.onSuccess { onDone() }
    // An expired session leaves error unchanged, so no message is shown alongside the expiry
    // handling.
    r.onFailure { if (it is SessionExpired) onExpired() else error.value = it.message ?: "Couldn't save. Please try again." }
    busy.value = false
}
