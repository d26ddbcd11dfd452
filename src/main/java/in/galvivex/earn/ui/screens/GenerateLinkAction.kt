/*
 * Requests a link for one id and optional owner and stores the returned url in the shared map
 * under that owner. Any error goes to failed along with the error state. It then clears the busy
 * flag.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.AppCtx

internal class GenerateLinkAction(
    private val ctx: AppCtx,
    private val id: String,
    private val forId: String?,
    private val generated: SnapshotStateMap<String, String>,
    private val errorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
) {
    suspend fun run() {
        val result = apiCall(GenerateLinkCall(ctx, id, forId))
        if (result.isSuccess) {
            val res = result.getOrThrow()
            // A null forId (the agent's own link) is keyed as an empty string.
            generated[forId ?: ""] = res.url
        }
        result.exceptionOrNull()?.let { failed(ctx, errorState, it) }
        // Runs after both the success and the error branch, so the busy flag ends false whether
        // the result holds a url or an error.
        busyState.value = false
    }
}
