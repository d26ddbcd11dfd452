/*
 * Submits a new team member from the shared form state and reports the result through msg, closing
 * and clearing the form on success.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.AddMemberRequest
import `in`.galvivex.earn.data.SessionExpired
import `in`.galvivex.earn.data.TeamResponse
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.Loader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AddMemberButton(
    scope: CoroutineScope,
    ctx: AppCtx,
    team: Loader<TeamResponse>,
    name: MutableState<String>,
    mobile: MutableState<String>,
    busy: MutableState<Boolean>,
    msg: MutableState<Pair<String, Boolean>?>,
    adding: MutableState<Boolean>,
) {
    // Enabled needs a non-blank name and exactly 10 characters of mobile; busy is set before
    // launch, which keeps the button disabled until the call settles.
    Button(
        onClick = {
            val request = AddMemberRequest(name.value.trim(), mobile.value)
            busy.value = true; msg.value = null
            scope.launch {
                apiCall { ctx.api.addMember(request) }.onSuccess {
                    msg.value = "${request.name} added." to true
                    // On success the form closes and empties, and the team loader reloads.
                    adding.value = false; name.value = ""; mobile.value = ""; team.reload()
                }.onFailure {
                    // SessionExpired goes to ctx.onExpired; other failures show their message, or
                    // "Failed", flagged false.
                    if (it is SessionExpired) ctx.onExpired() else msg.value = (it.message ?: "Failed") to false
                }
                busy.value = false
            }
        },
        enabled = !busy.value && name.value.isNotBlank() && mobile.value.length == 10,
    ) {
        Text("Add member")
    }
}
