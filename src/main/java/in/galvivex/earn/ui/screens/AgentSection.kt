/*
 * Renders the agent-application part of an accounts screen from an AccountsResponse. When
 * reusableKycStatus is present, a main button runs reuseAccount through runSwitchAccount with the
 * tag "reuse", and the outlined button is relabelled as the new-KYC alternative. When it is
 * absent, only the outlined button shows, and it opens "agent_apply". Both buttons read the same
 * busy state, so neither can be pressed while it holds a value.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import `in`.galvivex.earn.data.AccountsResponse
import `in`.galvivex.earn.data.prettyStatus
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.Loader
import `in`.galvivex.earn.ui.theme.Slate500

import kotlinx.coroutines.CoroutineScope

@Composable
fun AgentSection(
    r: AccountsResponse,
    scope: CoroutineScope,
    ctx: AppCtx,
    loader: Loader<AccountsResponse>,
    busy: MutableState<String?>,
    error: MutableState<String?>,
) {
    Heading(Icons.Outlined.Groups, "Become an Agent")
    Text(
        "Agents get campaigns assigned by our team with their own payout and can build a team. " +
            "It needs KYC (Aadhaar, PAN, selfie, UPI) and approval.",
        color = Slate500, fontSize = 13.sp,
    )
    Spacer(Modifier.height(8.dp))
    // A non-null reusableKycStatus is the only thing that decides whether the reuse path is shown,
    // and it also picks the outlined button's label below.
    if (r.reusableKycStatus != null) {
        // busy and error are handed to runSwitchAccount together with the reuse action, so this
        // button shares its busy gate with the link action.
        Button(
            onClick = { runSwitchAccount(scope, busy, error, "reuse") { reuseAccount(ctx, loader, error) } },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = busy.value == null,
        ) {
            Text("Apply as Agent with your existing KYC")
        }
        // The enclosing check guarantees a status here; it is lowercased so it reads naturally in
        // the middle of the sentence.
        Text(
            "Your ${prettyStatus(r.reusableKycStatus).lowercase()} KYC is sent with the application and reviewed again.",
            color = Slate500, fontSize = 12.sp,
        )
        Spacer(Modifier.height(6.dp))
    }
    // Opening the application screen does not set busy, but it is still blocked while a switch
    // action is running.
    OutlinedButton(
        onClick = { ctx.open("agent_apply") },
        modifier = Modifier.fillMaxWidth().height(46.dp),
        enabled = busy.value == null,
    ) {
        Icon(Icons.Outlined.Groups, null)
        Spacer(Modifier.size(8.dp))
        Text(if (r.reusableKycStatus != null) "Apply with new KYC instead" else "Apply as Agent")
    }
}
