/*
 * Opens a member's /team/{id} web page, passing the member's name, when invoked as a click
 * callback.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.Member
import `in`.galvivex.earn.ui.AppCtx

internal class OpenMemberWeb(
    private val ctx: AppCtx,
    private val member: Member,
) : () -> Unit {
    override fun invoke() {
        ctx.openWeb("/team/${member.id}", member.name)
    }
}
