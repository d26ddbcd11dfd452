package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.LeadsResponse
import `in`.galvivex.earn.ui.AppCtx

/**
 * Reads the state values only when invoked, so each request uses the inputs current at that
 * moment.
 */
internal class LeadsRequest(
    private val ctx: AppCtx,
    private val filter: MutableState<String?>,
    private val selectedCampaignId: MutableState<String?>,
    private val q: MutableState<String>,
    private val fromDate: MutableState<String>,
    private val toDate: MutableState<String>
) : suspend () -> LeadsResponse {

    /**
     * Blank query and dates are sent as null rather than empty; filter and campaign id are passed
     * unchanged, so a null one (all) is left out.
     */
    override suspend fun invoke(): LeadsResponse {
        return ctx.api.leads(
            filter.value,
            selectedCampaignId.value,
            q = q.value.takeIf { it.isNotBlank() },
            from = fromDate.value.takeIf { it.isNotBlank() },
            to = toDate.value.takeIf { it.isNotBlank() }
        )
    }
}
