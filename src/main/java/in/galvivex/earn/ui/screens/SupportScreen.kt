/*
 * Builds the support area: a two-tab screen with the live chat and the user's tickets, the
 * end-chat feedback dialog, and one ticket's thread. SupportScreen owns the ChatStore, the ticket
 * loader and a coroutine scope, and passes them down. It gives the store a callback that reloads
 * the ticket list. observeStore keeps a chat current by polling and marking messages read in a
 * loop with a three-second pause. Creating a ticket and replying both launch API calls in a
 * composition scope, set a busy flag around them and show the result inline. SupportChatVisibility
 * follows whether the chat tab is showing.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import `in`.galvivex.earn.data.ChatAction
import `in`.galvivex.earn.data.ReplyTicketRequest
import `in`.galvivex.earn.data.SessionExpired
import `in`.galvivex.earn.data.SupportTicketItem
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.data.formatDateTime
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.EmptyState
import `in`.galvivex.earn.ui.ErrorState
import `in`.galvivex.earn.ui.Loading
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.StatusChip
import `in`.galvivex.earn.ui.rememberLoad
import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.BrandSoft
import `in`.galvivex.earn.ui.theme.Rose
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900
import `in`.galvivex.earn.ui.theme.Success
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Pairs of the value kept in state and the label shown on the button. The first value, PAYOUT, is
 * also the default category in Tickets.
 */
private val TICKET_CATEGORIES = listOf("PAYOUT" to "Payout", "LEADS" to "Leads", "KYC" to "KYC", "GENERAL" to "Other")

/** Keeps the chat in step while it is on screen: new messages, and read marks for them. */
internal suspend fun observeStore(store: ChatStore) {
    // Runs until the calling coroutine is cancelled. delay is a cancellation point, so the loop
    // ends when the caller's scope ends. poll runs before markRead, so the read marks cover the
    // messages just fetched.
    while (true) {
        store.poll()
        store.markRead()
        // This is a pause of three seconds after each round, so a full cycle also includes the
        // time poll and markRead take.
        delay(3_000)
    }
}

/** What tapping one of the assistant's action buttons sends. */
internal class ChatActionClick(private val store: ChatStore, private val a: ChatAction) : () -> Unit {
    override fun invoke() {
        // Known ids map to an action sent along with the label. For example, "connect_agent" sends
        // the label with "escalate_agent", and "prefill_wa_payload" sends it with "whatsapp".
        val action = when (a.id) {
            "connect_agent" -> "escalate_agent"
            "call_support" -> "call_support"
            "prefill_wa_payload" -> "whatsapp"
            else -> {
                // send_message / ai_suggestion: reply into the bot thread without escalating to
                // an agent.
                store.send(a.label)
                // This return skips the second send below, so each tap sends exactly once.
                return
            }
        }
        store.send(a.label, action)
    }
}

/** Opens a ticket's thread. */
internal fun SupportTicketClick(ctx: AppCtx, t: SupportTicketItem) = ctx.open("ticket/${t.id}")

/** A ticket row: reference, subject, state and when it was raised. */
@Composable
internal fun SupportTicketContent(t: SupportTicketItem) {
    Column(Modifier.padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The reference takes the width the chip leaves, so the status chip sits at the right
            // end.
            Text(t.ticketRef, Modifier.weight(1f), color = Color(0xFF94A3B8), fontSize = 12.sp)
            StatusChip(t.status)
        }
        Text(t.subject, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text(formatDateTime(t.createdAt), color = Color(0xFF94A3B8), fontSize = 12.sp)
    }
}

/** Support: the chat with the assistant and agents, and the support tickets. */
@Composable
fun SupportScreen(ctx: AppCtx) {
    // This one scope is shared by the ChatStore and the feedback dialog, so their work is
    // cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the chosen tab across recreation. 0 is Chat and 1 is My Tickets.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    val tickets = rememberLoad(ctx.onExpired, key = "tickets") { apiCall { ctx.api.getMyTickets() } }
    // remember has no keys, so the store is built once with the first ctx.api and scope. Its
    // callback reloads the tickets loader.
    val store = remember { ChatStore(ctx.api, scope) { tickets.reload() } }
    val listState = rememberLazyListState()
    val feedback = remember { mutableStateOf(false) }
    // Keyed on tab, so on each tab change the old onDispose runs before the new value is set.
    // Leaving the screen always resets the flag to false.
    DisposableEffect(tab) {
        // A support-chat push is muted while the chat is on screen.
        SupportChatVisibility.visible = tab == 0
        onDispose { SupportChatVisibility.visible = false }
    }
    // End chat appears only on the chat tab, for a session that exists and is not CLOSED. It opens
    // the feedback dialog rather than ending the chat directly.
    Screen("Support", { ctx.nav.popBackStack() }, actions = {
        if (tab == 0 && store.sessionId != null && store.state != "CLOSED") TextButton({ feedback.value = true }) { Text("End chat") }
    }) {
        Column(Modifier.fillMaxSize().background(Color(0xFF141619))) {
            TabRow(tab) {
                listOf("Chat", "My Tickets").forEachIndexed { i, label -> Tab(tab == i, { tab = i }, text = { Text(label) }) }
            }
            Box(Modifier.weight(1f)) {
                // Only the selected pane is composed. Switching to Chat drops the Tickets form's
                // remembered fields, so a half-typed ticket is cleared.
                if (tab == 0) SupportChatPane(store, listState) else Tickets(ctx, tickets)
            }
        }
    }
    // The dialog is drawn outside Screen while feedback is true, and it shares the screen's scope
    // and store.
    if (feedback.value) FeedbackDialog(scope, store, feedback)
}

@Composable
private fun Tickets(ctx: AppCtx, tickets: `in`.galvivex.earn.ui.Loader<`in`.galvivex.earn.data.SupportTicketsResponse>) {
    // The form state is kept with plain remember, not saved. PAYOUT is selected at first.
    val category = remember { mutableStateOf("PAYOUT") }
    val subject = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    val scope = rememberCoroutineScope()
    // orEmpty turns missing data into an empty list. The when below checks data first, so an empty
    // list only means "no tickets" once data has loaded.
    val list = tickets.data?.tickets.orEmpty()
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The create form is always the first list item, so it shows in every loading, error or
        // empty state.
        item {
            Surface(Modifier.fillMaxWidth().padding(top = 12.dp), RoundedCornerShape(12.dp), Color.White) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Raise a ticket", color = Slate900, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        TICKET_CATEGORIES.forEach { (value, label) ->
                            val on = category.value == value
                            TextButton({ category.value = value }) { Text(label, color = if (on) Brand else Slate500, fontWeight = if (on) FontWeight.Bold else FontWeight.Normal) }
                        }
                    }
                    // take(120) also truncates pasted text, so the subject never exceeds 120
                    // characters. The description is capped at 2000.
                    OutlinedTextField(subject.value, { subject.value = it.take(120) }, Modifier.fillMaxWidth(), label = { Text("Subject") }, singleLine = true)
                    OutlinedTextField(description.value, { description.value = it.take(2000) }, Modifier.fillMaxWidth(), label = { Text("Describe the issue") }, minLines = 3)
                    message?.let { (text, ok) -> Notice(text, if (ok) Success else Rose) }
                    PillButton(if (busy) "Sending…" else "Create ticket", {
                        // busy is set before the launch, so the button disables at once and a
                        // second tap cannot start another create.
                        busy = true
                        scope.launch {
                            // CreateTicketCall receives the category, subject and description
                            // states, which are read when the call runs.
                            apiCall(CreateTicketCall(ctx, category, subject, description))
                                .onSuccess {
                                    // The server's message is preferred; otherwise the text reads,
                                    // for example, "Ticket T-1 created." Subject and description
                                    // are cleared, while the chosen category stays selected.
                                    message = (it.message ?: "Ticket ${it.ticketRef} created.") to true
                                    subject.value = ""
                                    description.value = ""
                                    tickets.reload()
                                }
                                .onFailure { if (it is SessionExpired) ctx.onExpired() else message = (it.message ?: "Could not create the ticket.") to false }
                            // busy is reset after both success and failure. On SessionExpired no
                            // message is set; ctx.onExpired is called instead.
                            busy = false
                        }
                    }, enabled = !busy && subject.value.isNotBlank() && description.value.isNotBlank())
                }
            }
        }
        when {
            // The spinner shows only while there is no data yet. Later reloads keep the old list
            // on screen.
            tickets.data == null && tickets.loading -> item { Loading() }
            tickets.data == null -> item { ErrorState(tickets.error ?: "Could not load.", tickets::reload) }
            list.isEmpty() -> item { Surface(color = Color.White, shape = RoundedCornerShape(12.dp)) { EmptyState("No tickets yet") } }
            else -> items(list.size, key = { list[it].id }) { TicketItemContent(list, ctx)(this, it) }
        }
    }
}

/** Ends the chat: the user's rating and comment go with it. */
@Composable
private fun FeedbackDialog(scope: kotlinx.coroutines.CoroutineScope, store: ChatStore, show: MutableState<Boolean>) {
    // All of the dialog's state is remembered inside it. The dialog leaves the composition when
    // show is false, so each opening starts with no rating and an empty comment.
    val context = LocalContext.current
    val rating = remember { mutableStateOf<String?>(null) }
    val comment = remember { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }
    // Dismissing with a tap outside or with back only hides the dialog; it sends nothing.
    Dialog({ show.value = false }, DialogProperties(usePlatformDefaultWidth = false)) {
        // With usePlatformDefaultWidth off, the surface spans the full width minus 20dp of padding
        // on each side.
        Surface(Modifier.padding(20.dp).fillMaxWidth(), RoundedCornerShape(20.dp), Color(0xFF1E2126)) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(18.dp)) {
                Text("How was your chat?", color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                // The comment is optional and capped at 500 characters.
                OutlinedTextField(comment.value, { comment.value = it.take(500) }, Modifier.fillMaxWidth().padding(top = 10.dp),
                    label = { Text("Comment (optional)") })
                // Rating choice and submission happen in FeedbackRatingContent. It gets show and
                // submitting, so it can close the dialog and mark the dialog busy.
                FeedbackRatingContent(scope, store, context, rating, submitting, comment, show)
            }
        }
    }
}

/** One ticket's thread, with a reply box while it is open. */
@Composable
fun TicketScreen(ctx: AppCtx, id: String) {
    // The ticket id is passed to rememberLoad along with the key "ticket", and the request fetches
    // that id.
    val ticket = rememberLoad(ctx.onExpired, id, key = "ticket") { apiCall { ctx.api.getTicket(id) } }
    val scope = rememberCoroutineScope()
    var reply by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // The header shows "Ticket" until the data arrives, then the ticket's reference.
    Screen(ticket.data?.ticketRef ?: "Ticket", { ctx.nav.popBackStack() }) {
        val t = ticket.data
        when {
            t == null && ticket.loading -> Loading()
            t == null -> ErrorState(ticket.error ?: "Could not load.", ticket::reload)
            else -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(t.subject, color = Slate900, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Row { StatusChip(t.status) }
                // Messages take 90% of the width. Agent messages sit at the start on a green tint,
                // and the user's messages sit at the end on BrandSoft.
                t.messages.forEach { m ->
                    Surface(
                        Modifier.fillMaxWidth(0.9f).align(if (m.fromAgent) Alignment.Start else Alignment.End),
                        RoundedCornerShape(14.dp), if (m.fromAgent) Color(0xFFECFDF5) else BrandSoft,
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text(if (m.fromAgent) "Support" else "You", color = Slate500, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                            Text(m.body, color = Slate900, fontSize = 14.sp)
                            Text(formatDateTime(m.createdAt), color = Slate500, fontSize = 11.sp)
                        }
                    }
                }
                // The reply box, any error and the send button appear only when the ticket allows
                // replies.
                if (t.canReply) {
                    OutlinedTextField(reply, { reply = it.take(2000) }, Modifier.fillMaxWidth(), label = { Text("Your reply") }, minLines = 2)
                    error.value?.let { Notice(it, Rose) }
                    PillButton(if (busy) "Sending…" else "Send reply", {
                        busy = true
                        scope.launch {
                            // The reply is sent trimmed. The enabled check requires non-blank
                            // text, so the trimmed body is never empty. On success the box and the
                            // error are cleared and the thread reloads.
                            apiCall { ctx.api.replyTicket(id, ReplyTicketRequest(reply.trim())) }
                                .onSuccess { reply = ""; error.value = null; ticket.reload() }
                                .onFailure { failed(ctx, error, it) }
                            // busy is reset after either outcome. Failures are handed to failed,
                            // which receives ctx and the error state.
                            busy = false
                        }
                    }, enabled = !busy && reply.isNotBlank())
                }
            }
        }
    }
}
