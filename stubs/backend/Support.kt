// The stand-in backend's support: chat sessions with sequenced messages, read marks and an agent
// queue, and support tickets. The AI assistant is an outside service that can't be had: a plain
// rule-based stand-in answers here (a reply with suggested actions, or a ticket when asked for one).
// [agentReply] and [answerTicket] play the live support agent.
package stubs

import `in`.galvivex.earn.data.AiChatRequest
import `in`.galvivex.earn.data.AiChatResponse
import `in`.galvivex.earn.data.ChatAction
import `in`.galvivex.earn.data.ChatFeedbackRequest
import `in`.galvivex.earn.data.ChatHistoryMessage
import `in`.galvivex.earn.data.ChatHistoryResponse
import `in`.galvivex.earn.data.ChatReadRequest
import `in`.galvivex.earn.data.ChatStartRequest
import `in`.galvivex.earn.data.CreateTicketRequest
import `in`.galvivex.earn.data.CreateTicketResponse
import `in`.galvivex.earn.data.OkResponse
import `in`.galvivex.earn.data.ReplyTicketRequest
import `in`.galvivex.earn.data.SupportTicketItem
import `in`.galvivex.earn.data.SupportTicketsResponse
import `in`.galvivex.earn.data.TicketDetail
import `in`.galvivex.earn.data.TicketMessageItem
import `in`.galvivex.earn.data.formatInr
import java.time.Instant
import java.time.temporal.ChronoUnit

private val GREETING = mapOf(
    "en" to "Hi! I am the GALVIVEX assistant. Ask me about payouts, leads or tickets.",
    "hi" to "नमस्ते! मैं GALVIVEX सहायक हूँ। पेआउट, लीड या टिकट के बारे में पूछें।",
    "hinglish" to "Namaste! Main GALVIVEX assistant hoon. Payout, leads ya ticket ke baare mein poochiye.",
)
private val AGENT_ACTIONS = listOf(
    ChatAction("connect_agent", "Talk to an agent"),
    ChatAction("call_support", "Call support"),
    ChatAction("prefill_wa_payload", "WhatsApp us"),
)
private val SUGGESTIONS = listOf(ChatAction("suggest_payout", "When is my next payout?"), ChatAction("suggest_leads", "How are my leads doing?"))

/** Chat times as the app reads them: UTC with milliseconds and a literal Z. */
private fun chatTime() = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString().let { if (it.length == 20) it.dropLast(1) + ".000Z" else it }

private fun ChatSession.add(sender: String, content: String, actions: List<ChatAction> = emptyList(), clientMsgId: String? = null, tool: String? = null, name: String? = null) =
    ChatHistoryMessage(
        "m${id}-${messages.size + 1}", (messages.lastOrNull()?.seq ?: 0) + 1, if (sender == "CUSTOMER") "user" else "assistant",
        sender, name, content, tool, actions, clientMsgId, chatTime(),
    ).also { messages += it }

private fun ChatSession.history(afterSeq: Long = 0) = ChatHistoryResponse(
    true, id, if (state == "CLOSED") "CLOSED" else "OPEN", ref, state, language, agentName,
    unreadCount = messages.count { it.senderType != "CUSTOMER" && it.seq > readSeq },
    messages = messages.filter { it.seq > afterSeq },
)

internal fun StubBackend.supportRoutes() {
    get("api/ai/chat/history") { call ->
        val session = call.query["sessionId"]?.let { id -> state.chats.firstOrNull { it.id == id && it.accountId == call.me.id } }
            ?: state.chats.lastOrNull { it.accountId == call.me.id }
        ok(session?.history(call.query["afterSeq"]?.toLongOrNull() ?: 0) ?: ChatHistoryResponse())
    }

    post("api/ai/chat/start") { call ->
        val body = call.read<ChatStartRequest>()
        val language = body.language?.takeIf { it in GREETING } ?: "en"
        val session = body.sessionId?.let { id -> state.chats.firstOrNull { it.id == id && it.accountId == call.me.id && it.state != "CLOSED" } }
            ?: newSession(call.me, language)
        session.language = language
        if (session.messages.isEmpty()) session.add("AI", GREETING.getValue(language), SUGGESTIONS + AGENT_ACTIONS)
        ok(session.history())
    }

    post("api/ai/chat") { call ->
        val body = call.read<AiChatRequest>()
        val me = call.me
        var session = state.chats.firstOrNull { it.id == body.sessionId && it.accountId == me.id }
        if (session == null || session.state == "CLOSED") session = newSession(me, body.language ?: session?.language ?: "en")
        // A message resent after a failure comes with the same clientMsgId and is kept once.
        session.messages.firstOrNull { it.clientMsgId != null && it.clientMsgId == body.clientMsgId }?.let {
            return@post ok(AiChatResponse(sessionId = session.id, sessionRef = session.ref, state = session.state, language = session.language, agentName = session.agentName, messages = session.messages.filter { m -> m.seq >= it.seq }))
        }
        val before = session.messages.size
        val text = body.message?.trim().orEmpty()
        if (text.isEmpty() && body.action == null) throw HttpError(400, "Type a message first.")
        session.add("CUSTOMER", text.ifEmpty { body.action!!.replace('_', ' ') }, clientMsgId = body.clientMsgId)
        var tool: String? = null
        when {
            body.action == "escalate_agent" -> {
                session.state = "WAITING"
                session.add("SYSTEM", "You are in the queue. A support agent will join shortly.")
            }
            body.action == "cancel_agent" -> {
                session.state = "AI_ACTIVE"
                session.add("SYSTEM", "Agent request cancelled.")
            }
            body.action == "call_support" -> session.add("AI", "Call us on 1800 000 0000, 9 am to 7 pm, Monday to Saturday.")
            body.action == "whatsapp" -> session.add("AI", "Message us on WhatsApp at +91 90000 00000 with your Agent ID ${me.agentCode}.")
            session.state != "AI_ACTIVE" -> Unit // a live agent answers, not the assistant
            else -> tool = assistant(session, me, text)
        }
        ok(AiChatResponse(
            session.messages.drop(before + 1).lastOrNull { it.senderType != "CUSTOMER" }?.content.orEmpty(),
            session.id, session.ref, session.state, session.language, session.agentName, session.messages.drop(before), tool,
        ))
    }

    post("api/ai/chat/read") { call ->
        val body = call.read<ChatReadRequest>()
        state.chats.firstOrNull { it.id == body.sessionId && it.accountId == call.me.id }?.let { it.readSeq = maxOf(it.readSeq, body.seq ?: 0) }
        ok(OkResponse())
    }

    post("api/ai/chat/close") { call ->
        val body = call.read<ChatFeedbackRequest>()
        val session = state.chats.firstOrNull { it.id == body.sessionId && it.accountId == call.me.id } ?: throw HttpError(404, "Chat not found.")
        session.rating = body.rating
        session.comment = body.comment
        if (session.state != "CLOSED") {
            session.state = "CLOSED"
            session.add("SYSTEM", "Chat ended. Thanks for your feedback.")
        }
        ok(OkResponse(message = "Thanks for your feedback."))
    }

    get("api/mobile/support/tickets") { call ->
        ok(SupportTicketsResponse(state.tickets.filter { it.accountId == call.me.id }.reversed().map { it.item() }))
    }

    post("api/mobile/support/tickets") { call ->
        val body = call.read<CreateTicketRequest>()
        if (body.subject.isBlank() || body.description.isBlank()) throw HttpError(400, "Please add a subject and describe the issue.")
        val ticket = newTicket(call.me, body.category, body.subject.trim(), body.description.trim())
        ok(CreateTicketResponse(true, ticket.id, ticket.ref, "Ticket ${ticket.ref} created. We usually reply within a day."))
    }

    get("api/mobile/support/tickets/{id}") { call ->
        val t = state.tickets.firstOrNull { it.id == call.params[0] && it.accountId == call.me.id } ?: throw HttpError(404, "Ticket not found.")
        ok(TicketDetail(t.id, t.ref, t.subject, t.category, t.status, t.createdAt, t.status != "CLOSED",
            t.messages.map { TicketMessageItem(it.id, it.fromAgent, it.body, createdAt = it.createdAt) }))
    }

    post("api/mobile/support/tickets/{id}") { call ->
        val t = state.tickets.firstOrNull { it.id == call.params[0] && it.accountId == call.me.id } ?: throw HttpError(404, "Ticket not found.")
        val body = call.read<ReplyTicketRequest>().body.trim()
        if (body.isEmpty()) throw HttpError(400, "Type a reply first.")
        if (t.status == "CLOSED") throw HttpError(409, "This ticket is closed.")
        t.messages += TicketMessage("tm${t.messages.size + 1}", false, body, now())
        t.status = "OPEN"
        ok(OkResponse(message = "Reply sent."))
    }
}

private fun Ticket.item() = SupportTicketItem(id, ref, subject, category, status, description = description, createdAt = createdAt, updatedAt = messages.lastOrNull()?.createdAt)

private fun StubBackend.newSession(me: Account, language: String) =
    ChatSession("s${state.chats.size + 1}", "CHAT-${1000 + state.chats.size + 1}", me.id, language, "AI_ACTIVE").also { state.chats += it }

private fun StubBackend.newTicket(me: Account, category: String, subject: String, description: String): Ticket {
    val n = state.tickets.size + 1
    return Ticket("t$n", "TKT-${1000 + n}", me.id, subject, category, description, "OPEN", now(), mutableListOf(TicketMessage("tm1", false, description, now())))
        .also { state.tickets += it }
}

/** The rule-based assistant: answers from the account's own data; returns the tool it used. */
private fun StubBackend.assistant(session: ChatSession, me: Account, text: String): String? {
    val lower = text.lowercase()
    return when {
        listOf("ticket", "complaint", "problem", "issue").any { it in lower } -> {
            val ticket = newTicket(me, "GENERAL", text.take(60), text)
            session.add("AI", "I have raised ticket ${ticket.ref} for you. Our team will reply there.", tool = "create_support_ticket")
            "create_support_ticket"
        }
        listOf("payout", "wallet", "withdraw", "money").any { it in lower } -> {
            val info = state.payoutInfo(me)
            session.add("AI", "You have ${formatInr(state.available(me).coerceAtLeast(0))} available. Payouts: ${info.title ?: "not chosen yet"}" + (info.`when`?.let { " ($it)" } ?: "") + ".", SUGGESTIONS.drop(1) + AGENT_ACTIONS)
            null
        }
        "lead" in lower -> {
            val c = counts(state.leads.filter { it.accountId == me.id })
            session.add("AI", "You have ${c.total} leads: ${c.pending} pending, ${c.approved} approved and ${c.rejected} rejected.", SUGGESTIONS.take(1) + AGENT_ACTIONS)
            null
        }
        else -> {
            session.add("AI", "I can help with payouts, leads and support tickets. You can also talk to a support agent.", SUGGESTIONS + AGENT_ACTIONS)
            null
        }
    }
}

/** A live support agent joins the chat [sessionId] and writes [text]. */
fun StubBackend.agentReply(sessionId: String, agentName: String, text: String) = edit {
    val session = chats.first { it.id == sessionId }
    session.state = "AGENT"
    session.agentName = agentName
    session.add("AGENT", text, name = agentName)
}

/** Support answers ticket [id]; the agent is told by a notification that opens the ticket. */
fun StubBackend.answerTicket(id: String, text: String) = edit {
    val t = tickets.first { it.id == id }
    t.messages += TicketMessage("tm${t.messages.size + 1}", true, text, now())
    t.status = "ANSWERED"
    notify(t.accountId, "Support replied to ${t.ref}", text, link = "/support/${t.id}")
}
