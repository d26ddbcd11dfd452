/*
 * Callback that navigates to the route "campaign/" followed by the card's id, through ctx.open.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.CampaignCard
import `in`.galvivex.earn.ui.AppCtx

internal class OpenCampaignAction(
    private val ctx: AppCtx,
    private val card: CampaignCard,
) : () -> Unit {
    override fun invoke() {
        ctx.open("campaign/${card.id}")
    }
}
