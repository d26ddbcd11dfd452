/*
 * Packages one link request for the given id and owner as a suspending no-argument function that
 * apiCall receives.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.LinkRequest
import `in`.galvivex.earn.data.LinkResponse
import `in`.galvivex.earn.ui.AppCtx

internal class GenerateLinkCall(
    private val ctx: AppCtx,
    private val id: String,
    private val forId: String?,
) : suspend () -> LinkResponse {
    override suspend fun invoke(): LinkResponse {
        return ctx.api.link(id, LinkRequest(forId))
    }
}
