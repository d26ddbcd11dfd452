package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import kotlinx.coroutines.CoroutineScope

/**
 * Bundles the state and callbacks so the payout schedule save can be handed around as a plain ()
 * -> Unit.
 */
class PayoutScheduleLambda1(val scope: CoroutineScope, val msg: MutableState<String?>, val changing: MutableState<Boolean>, val busy: MutableState<Boolean>, val api: EarnApi, val onDone: () -> Unit, val error: MutableState<String?>, val onExpired: () -> Unit) : () -> Unit {
    override fun invoke(): Unit = payoutScheduleAction(scope, msg, changing, busy, api, onDone, error, onExpired)
}
