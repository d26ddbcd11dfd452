package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.SkillsResponse
import `in`.galvivex.earn.ui.AppCtx

/** Fetches the skills list from the API. */
internal suspend fun fetchSkills(ctx: AppCtx): SkillsResponse = ctx.api.skills()
