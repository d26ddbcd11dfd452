package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.PublisherCompleteRequest
import `in`.galvivex.earn.data.apiCall

import kotlinx.coroutines.CoroutineScope

/**
 * Sends the `publisherComplete` request; on success stores the token and agent code,
 * on failure the error message, and always clears the busy flag.
 */
internal class PublisherCompleteJob(
    private val api: EarnApi,
    private val verifiedState: MutableState<String?>,
    private val name: MutableState<String>,
    private val password: MutableState<String>,
    private val confirm: MutableState<String>,
    private val agree: MutableState<Boolean>,
    private val payout: MutableState<String?>,
    private val referralCode: MutableState<String?>,
    private val createdState: MutableState<Pair<String, String?>?>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        apiCall {
            // A verified value must be set by now; the `!!` throws if it is null. Only the name is
            // trimmed; password and confirm are sent exactly as typed, so stray spaces count.
            api.publisherComplete(
                PublisherCompleteRequest(verifiedState.value!!, name.value.trim(), password.value, confirm.value, agree.value, payout.value, referralCode.value),
            )
        }.onSuccess { createdState.value = it.token to it.agent.agentCode }.onFailure { error.value = it.message }
        // Runs after either outcome, so the busy flag clears whether or not the request succeeded.
        busy.value = false
    }
}
