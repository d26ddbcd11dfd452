/*
 * Renders the apply form for one campaign and sends it through the API. All form state lives in
 * MutableState holders passed in by the caller, so the owning screen sees every change. A click
 * marks the section busy, clears the old error and launches a coroutine; success stores the server
 * message and reloads the campaign detail, failure goes to failed.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.ApplyRequest
import `in`.galvivex.earn.data.CampaignDetailResponse
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.Loader
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.theme.slate900
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CampaignDetailApplySection(
    private val scope: CoroutineScope,
    private val ctx: AppCtx,
    private val id: String,
    private val detail: Loader<CampaignDetailResponse>,
    private val note: MutableState<String>,
    private val agreed: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val message: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        Text("Apply for this campaign", color = slate900, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        ApplyFields(note.value, { note.value = it }, agreed.value, { agreed.value = it }, false)
        // The button is enabled only after agreement and while no request is in flight, so one
        // click cannot send two applications.
        PillButton(
            text = if (busy.value) "Applying…" else "Apply",
            onClick = {
                busy.value = true; error.value = null
                scope.launch {
                    // A blank note is sent as no note at all
                    apiCall { ctx.api.apply(id, ApplyRequest(note.value.ifBlank { null })) }
                        .onSuccess { message.value = it.message; detail.reload() }
                        .onFailure { failed(ctx, error, it) }
                    // Runs after either outcome, which re-enables the button.
                    busy.value = false
                }
            },
            enabled = agreed.value && !busy.value, height = 50.dp,
        )
    }
}
