/*
 * Renders the rejected-application section of a campaign detail screen. It shows a status row, the
 * recorded reason or a fallback notice, a support button, and then either a reapply form or a
 * notice saying why reapplying is blocked. The caller owns the MutableState holders for the note,
 * agreement, busy, error and message. The reapply action sends an ApplyRequest through apiCall on
 * the given scope. On success it stores the server message and reloads the loader so the screen
 * refreshes.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import `in`.galvivex.earn.data.ApplicationDto
import `in`.galvivex.earn.data.ApplyRequest
import `in`.galvivex.earn.data.CampaignDetail
import `in`.galvivex.earn.data.CampaignDetailResponse
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.Loader
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.SoftButton
import `in`.galvivex.earn.ui.StatusChip
import `in`.galvivex.earn.ui.theme.rose
import `in`.galvivex.earn.ui.theme.slate500

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Shown when the application to this campaign was rejected: the reason, Contact Support and, while possible, applying again. */
@Composable
internal fun RejectedApplyContent(
    app: ApplicationDto,
    ctx: AppCtx,
    response: CampaignDetailResponse,
    campaign: CampaignDetail,
    scope: CoroutineScope,
    id: String,
    loader: Loader<CampaignDetailResponse>,
    note: MutableState<String>,
    agreed: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    message: MutableState<String?>,
    failed: (Throwable) -> Unit
) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Application status", color = slate500, fontSize = 14.sp, modifier = Modifier.weight(1f))
            StatusChip("REJECTED")
        }
        Spacer(Modifier.height(10.dp))
        // A blank reason counts as missing, so a whitespace-only reason shows the fallback text
        // instead of an empty "Reason: " line.
        val reason = app.reason?.takeIf { it.isNotBlank() }
        Notice(reason?.let { "Reason: $it" } ?: "No reason was recorded for this decision.", rose)
        Text(
            "If you believe this decision is incorrect or you need clarification, contact our support team. " +
                "Your ticket is linked to this application automatically.",
            fontSize = 13.sp,
            color = slate500,
            modifier = Modifier.padding(top = 10.dp)
        )
        // Keyed on ctx, response and app, so the callback stays the same across recompositions. It
        // uses the server's supportPath when present, otherwise it builds one from the application
        // id: id 42 gives /support/new?application=42.
        val openSupport = remember(ctx, response, app) {
            { ctx.openWeb(response.supportPath ?: "/support/new?application=${app.id}", "Contact Support") }
        }
        SoftButton(
            "Contact Support", openSupport, Modifier.fillMaxWidth().padding(top = 10.dp),
            height = 48.dp
        )
        // Applying again is possible while the campaign is open and the server allows it
        if (campaign.isOpen && response.canApply != false) {
            // A null canApply counts as allowed; only an explicit false hides the reapply form.
            Text("Apply again", fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 16.dp))
            ApplyFields(
                note = note.value,
                onNote = remember { { note.value = it } },
                agreed = agreed.value,
                onAgreed = remember { { agreed.value = it } },
                again = true
            )
            // The lambda reads note.value when clicked, not when remembered, so it sends the
            // latest text; a blank note is sent as null.
            val submitReapply: () -> Unit = remember(scope, ctx, id, loader) {
                {
                    // Setting busy disables the button until the request finishes, which blocks
                    // double submission; clearing error removes a stale failure before the new
                    // attempt.
                    busy.value = true; error.value = null
                    scope.launch {
                        apiCall { ctx.api.apply(id, ApplyRequest(note.value.takeIf { it.isNotBlank() })) }
                            .onSuccess { message.value = it.message; loader.reload() }
                            .onFailure { failed(it) }
                        // Runs after either success or failure, so the button is enabled again in
                        // both cases.
                        busy.value = false
                    }
                }
            }
            PillButton(
                "Apply again",
                onClick = submitReapply, enabled = agreed.value && !busy.value, full = false, height = 50.dp
            )
        } else {
            // Applying again is not possible
            Spacer(Modifier.height(10.dp))
            // The server's applyBlocker text is shown when present, otherwise a generic notice.
            Notice(response.applyBlocker ?: "This campaign is not accepting applications right now.")
        }
}
