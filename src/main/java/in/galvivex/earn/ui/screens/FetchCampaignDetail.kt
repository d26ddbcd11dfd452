/*
 * Loads a campaign's detail response by id through ctx.api, suspending the caller.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.CampaignDetailResponse
import `in`.galvivex.earn.ui.AppCtx

internal suspend fun fetchCampaignDetail(
    ctx: AppCtx,
    id: String,
): CampaignDetailResponse = ctx.api.campaign(id)
