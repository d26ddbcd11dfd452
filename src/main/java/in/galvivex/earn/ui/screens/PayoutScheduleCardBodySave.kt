/*
 * Saves the chosen payout schedule through apiCall and writes the outcome into Compose state. On
 * success it shows a message, leaves change mode and calls onSaved. On failure it shows an error,
 * or calls onExpired when the session has expired.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.ScheduleRequest
import `in`.galvivex.earn.data.SessionExpired
import `in`.galvivex.earn.data.apiCall

suspend fun savePayoutSchedule(api: EarnApi, v: String, onSaved: () -> Unit, msg: MutableState<Pair<String, Boolean>?>, changing: MutableState<Boolean>, onExpired: () -> Unit, busy: MutableState<Boolean>) {
    val r = apiCall { api.setPayoutSchedule(ScheduleRequest(v)) }
    r.onSuccess { msg.value = (it.message ?: "Saved.") to true; changing.value = false; onSaved() }
    r.onFailure { if (it is SessionExpired) onExpired() else msg.value = (it.message ?: "Couldn't save.") to false }
    // Runs after either outcome, so onSaved and onExpired are called while busy is still true.
    busy.value = false
}
