/*
 * Keeps the customer chat pane's state in Compose snapshot state and in step with the server. load
 * fetches the history and then either starts a session in the known language or asks the user to
 * pick one, while poll fetches only messages past the highest seq seen. History and send replies
 * pass through merge, which dedupes by id, sorts by seq and drops pending bubbles the server has
 * echoed back. Outgoing messages wait in a queue that a single coroutine drains one at a time, so
 * sends reach the server in order.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import `in`.galvivex.earn.data.AiChatRequest
import `in`.galvivex.earn.data.ChatFeedbackRequest
import `in`.galvivex.earn.data.ChatHistoryMessage
import `in`.galvivex.earn.data.ChatHistoryResponse
import `in`.galvivex.earn.data.ChatReadRequest
import `in`.galvivex.earn.data.ChatStartRequest
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.apiCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.ArrayDeque
import java.util.UUID

class ChatStore(
    private val api: EarnApi,
    private val scope: CoroutineScope,
    private val onTicket: () -> Unit
) {
    val messages: SnapshotStateList<ChatHistoryMessage> = mutableStateListOf<ChatHistoryMessage>()
    val pending: SnapshotStateList<PendingChat> = mutableStateListOf<PendingChat>()
    var language by mutableStateOf<String?>(null)
    var state by mutableStateOf("AI_ACTIVE")
    var agentName by mutableStateOf<String?>(null)
    var agentTyping by mutableStateOf(false)
    var picking by mutableStateOf(false)
    var busy by mutableStateOf(false)
    var loaded by mutableStateOf(false)
    var sessionId by mutableStateOf<String?>(null)
    private var maxSeq = 0L
    private var readSent = 0L
    private val queue = ArrayDeque<PendingChat>()
    private var working = false

    /**
     * Falls back to English both when no language is set and when the set code has no entry in
     * STRINGS.
     */
    val t: Map<String, String> get() = STRINGS[language ?: "en"] ?: STRINGS.getValue("en")

    /**
     * Incoming entries overwrite stored ones with the same id. For example, stored a(seq 1) and
     * b(seq 2) plus incoming b(seq 2, edited) and c(seq 3) give a, edited b, c. maxSeq only grows
     * here.
     */
    private fun merge(incoming: List<ChatHistoryMessage>) {
        if (incoming.isEmpty()) return
        val map = LinkedHashMap<String, ChatHistoryMessage>()
        messages.forEach { map[it.id] = it }
        incoming.forEach { map[it.id] = it }
        messages.clear(); messages.addAll(map.values.sortedBy { it.seq })
        maxSeq = maxOf(maxSeq, messages.lastOrNull()?.seq ?: 0L)
        val cm = incoming.mapNotNull { it.clientMsgId }.toSet()
        if (cm.isNotEmpty()) pending.removeAll { it.clientMsgId in cm }
        // Fires once per batch, however many ticket calls the batch holds.
        if (incoming.any { it.toolCalled == "create_support_ticket" }) onTicket()
    }

    /**
     * Null session, state or language in the reply keeps the current value, but agentName and
     * agentTyping are always overwritten.
     */
    private fun absorb(h: ChatHistoryResponse) {
        h.sessionId?.let { sessionId = it }
        h.state?.let { state = it }
        h.language?.let { language = it }
        agentName = h.agentName
        agentTyping = h.agentTyping
        merge(h.messages)
    }

    suspend fun load() {
        // On failure nothing changes, and loaded stays false.
        apiCall { api.getAiChatHistory(scope = "customer") }.onSuccess {
            absorb(it)
            if (it.messages.isEmpty()) {
                // An empty history means no conversation yet: start one if the server knows the
                // language, otherwise show the picker.
                if (it.language != null) start(it.language) else picking = true
            }
            loaded = true
        }
    }

    suspend fun poll() {
        val s = sessionId ?: return
        // afterSeq asks only for messages newer than those already merged.
        apiCall { api.getAiChatHistory(sessionId = s, afterSeq = maxSeq, scope = "customer") }.onSuccess { absorb(it) }
    }

    suspend fun markRead() {
        val s = sessionId ?: return
        // readSent is advanced before the call, so a failed read mark is not resent until maxSeq
        // grows.
        if (maxSeq <= readSent) return
        readSent = maxSeq
        apiCall { api.chatRead(ChatReadRequest(s, maxSeq)) }
    }

    private suspend fun start(lang: String) {
        // sessionId is null after clearChat, which asks the server for a fresh session.
        apiCall { api.chatStart(ChatStartRequest(sessionId, lang)) }.onSuccess { absorb(it) }
    }

    fun chooseLanguage(lang: String) { picking = false; language = lang; scope.launch { start(lang) } }

    fun send(text: String, action: String? = null) {
        // Builds the id as "c_" plus the first 24 hex digits of a random UUID. The server echoes
        // it back, so merge can remove this bubble.
        val p = PendingChat("c_" + UUID.randomUUID().toString().replace("-", "").take(24), text, action)
        pending.add(p); queue.addLast(p); pump()
    }

    fun retry(p: PendingChat) {
        val i = pending.indexOfFirst { it.clientMsgId == p.clientMsgId }
        if (i >= 0) pending[i] = p.copy(failed = false)
        // Re-queues an unfailed copy even if the bubble is no longer listed.
        queue.addLast(p.copy(failed = false)); pump()
    }

    private fun pump() {
        // The working flag keeps a single drain coroutine running. A send made during a drain only
        // appends, and the running loop picks it up.
        if (working) return
        working = true
        scope.launch {
            busy = true
            while (queue.isNotEmpty()) {
                val p = queue.first()
                val r = apiCall {
                    api.sendAiMessage(AiChatRequest(
                        message = if (p.action == null) p.text else null,
                        action = p.action, clientMsgId = p.clientMsgId,
                        sessionId = sessionId, language = language
                    ))
                }
                // The head stays queued on failure, so it is marked failed below with everything
                // behind it.
                if (r.isFailure) break
                queue.removeFirst()
                val body = r.getOrThrow()
                body.sessionId?.let { sessionId = it }
                body.state?.let { state = it }
                body.language?.let { language = it }
                // Unlike absorb, agentTyping is left as it was.
                agentName = body.agentName
                merge(body.messages)
            }
            // A failed send leaves the rest of the queue unsent; mark those as failed.
            if (queue.isNotEmpty()) {
                val ids = queue.map { it.clientMsgId }.toSet(); queue.clear()
                for (i in pending.indices) if (pending[i].clientMsgId in ids) pending[i] = pending[i].copy(failed = true)
            }
            busy = false; working = false
        }
    }

    /** Forgets this chat on the phone, so the pane starts a new one. */
    fun clearChat() {
        messages.clear(); pending.clear(); queue.clear()
        sessionId = null; state = "AI_ACTIVE"; agentName = null; agentTyping = false
        // Zeroing these lets polling and read marks start over for the next session.
        maxSeq = 0L; readSent = 0L
        picking = true
    }

    suspend fun endChat(rating: String?, comment: String?) {
        val s = sessionId ?: return
        // A failure is rethrown to the caller and poll is skipped. A missing rating or comment is
        // sent as an empty string.
        apiCall { api.closeAiChatSession(ChatFeedbackRequest(s, rating ?: "", comment ?: "")) }.getOrThrow()
        poll()
    }
}
