package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.SessionExpired
import `in`.galvivex.earn.data.apiCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bundles the state and callbacks so the payout schedule reload can be handed around as a plain ()
 * -> Unit.
 */
class PayoutScheduleReloadAction(val scope: CoroutineScope, val msg: MutableState<String?>, val changing: MutableState<Boolean>, val busy: MutableState<Boolean>, val api: EarnApi, val onDone: () -> Unit, val error: MutableState<String?>, val onExpired: () -> Unit) : () -> Unit {
    override fun invoke(): Unit = payoutScheduleAction(scope, msg, changing, busy, api, onDone, error, onExpired)
}

/**
 * Reloads the payout schedule: [msg] gets the next payout day, [changing] opens the picker when
 * no schedule is set yet, then [onDone]; an expired session goes to [onExpired].
 */
fun payoutScheduleAction(scope: CoroutineScope, msg: MutableState<String?>, changing: MutableState<Boolean>, busy: MutableState<Boolean>, api: EarnApi, onDone: () -> Unit, error: MutableState<String?>, onExpired: () -> Unit) {
    busy.value = true
    error.value = null
    scope.launch {
        apiCall { fetchPayoutSchedule(api) }
            .onSuccess { msg.value = it.nextLabel; changing.value = it.schedule == null; onDone() }
            .onFailure { if (it is SessionExpired) onExpired() else error.value = it.message }
        busy.value = false
    }
}
