/*
 * Wraps a loader as a plain () -> Unit callback that reloads it when invoked.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.CampaignDetailResponse
import `in`.galvivex.earn.ui.Loader

internal class CampaignDetailReloadRef(private val loader: Loader<CampaignDetailResponse>) : (() -> Unit) {
    override fun invoke() {
        loader.reload()
    }
}
