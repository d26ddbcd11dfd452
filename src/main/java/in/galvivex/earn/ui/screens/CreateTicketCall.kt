/*
 * When invoked, sends a ticket-creation request through ctx.api, built from the current form
 * states with subject and description trimmed and ctx.accountType added.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.CreateTicketRequest
import `in`.galvivex.earn.data.CreateTicketResponse
import `in`.galvivex.earn.ui.AppCtx

internal class CreateTicketCall(
    private val ctx: AppCtx,
    private val category: MutableState<String>,
    private val subject: MutableState<String>,
    private val description: MutableState<String>
) : suspend () -> CreateTicketResponse {
    /**
     * The states are read at each call, not at construction, so every invocation sends whatever
     * the fields hold at that moment.
     */
    override suspend operator fun invoke(): CreateTicketResponse {
        return ctx.api.createTicket(
            CreateTicketRequest(
                category.value,
                subject.value.trim(),
                description.value.trim(),
                ctx.accountType
            )
        )
    }
}
