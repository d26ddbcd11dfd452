package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.CampaignsResponse
import `in`.galvivex.earn.ui.AppCtx

// A blank category is sent as no category.
internal suspend fun fetchCampaigns(ctx: AppCtx, category: String?): CampaignsResponse {
	// Whitespace-only strings are blank too, so they also send null.
	return ctx.api.campaigns(category?.takeIf(CharSequence::isNotBlank))
}
