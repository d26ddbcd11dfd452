/*
 * Renders a support chat screen whose state all lives in a ChatStore: the transcript, unsent
 * outgoing messages, a typing indicator, a language picker and quick-action buttons go into one
 * LazyColumn, with a waiting or closed banner and a text composer below it. SupportChatPane reads
 * the store's fields to decide which list items exist, and calls store methods (load, send, retry,
 * chooseLanguage) for every user action. The store is observed only while the screen is resumed.
 * Several effects keep the list pinned to its newest item until the user drags away. ChatBubble
 * draws one stored message, using clockOf to show its time.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import `in`.galvivex.earn.data.ChatHistoryMessage
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

private const val WELCOME =
    "Welcome to GALVIVEX AI Support! Please select your preferred language to continue."

/**
 * Per-language UI text, keyed by language code, then by string key. Every map has the same ten
 * keys, so a lookup through any one of them with getValue finds each key the pane uses.
 */
internal val STRINGS: Map<String, Map<String, String>> = mapOf(
    "en" to mapOf(
        "placeholder" to "Type a message",
        "waiting" to "Waiting for a support agent",
        "cancel" to "Cancel request",
        "live" to "Support Agent (Live)",
        "ai" to "GALVIVEX AI Support",
        "typing" to "typing",
        "connected" to "connected",
        "online" to "Online",
        "closed" to "This chat is closed. Send a message to start a new one.",
        "failed" to "Not sent. Tap to retry.",
    ),
    "hi" to mapOf(
        "placeholder" to "संदेश लिखें",
        "waiting" to "सपोर्ट एजेंट की प्रतीक्षा",
        "cancel" to "अनुरोध रद्द करें",
        "live" to "सपोर्ट एजेंट (लाइव)",
        "ai" to "GALVIVEX AI सपोर्ट",
        "typing" to "लिख रहे हैं",
        "connected" to "जुड़े हुए हैं",
        "online" to "ऑनलाइन",
        "closed" to "यह चैट बंद है। नई चैट के लिए संदेश भेजें।",
        "failed" to "नहीं भेजा गया। दोबारा भेजने के लिए दबाएँ।",
    ),
    "hinglish" to mapOf(
        "placeholder" to "Message likhiye",
        "waiting" to "Support agent ka intezaar",
        "cancel" to "Request cancel karein",
        "live" to "Support Agent (Live)",
        "ai" to "GALVIVEX AI Support",
        "typing" to "likh rahe hain",
        "connected" to "jude hue hain",
        "online" to "Online",
        "closed" to "Yeh chat band hai. Nayi chat ke liye message bhejiye.",
        "failed" to "Nahi gaya. Dobara bhejne ke liye dabaiye.",
    ),
)

/**
 * Language code and display name pairs; the codes match the keys of STRINGS.
 */
internal val LANGUAGES = listOf(
    "en" to "English",
    "hi" to "हिंदी",
    "hinglish" to "Hinglish",
)

internal val ChatAccent = Color(0xFFFF7A00)

/**
 * Parses timestamps in UTC with milliseconds and a literal Z suffix. CLOCK then formats the result
 * in the device's default zone. For example, a value ending in T14:05:00.000Z shows as 07:35 PM on
 * a device at UTC+5:30.
 */
private val ISO = SimpleDateFormat(
    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US,
).apply { timeZone = TimeZone.getTimeZone("UTC") }
private val CLOCK = SimpleDateFormat("hh:mm a", Locale.getDefault())
/**
 * A null or unparsable timestamp makes parse throw, and the catch turns that into a blank time.
 * The lock is needed because SimpleDateFormat is not thread-safe and both formatters are shared
 * top-level values; CLOCK runs inside the same lock.
 */
private fun clockOf(iso: String?) = try {
    synchronized(ISO) { CLOCK.format(ISO.parse(iso ?: "")!!) }
} catch (_: Exception) {
    ""
}

@Composable
fun SupportChatPane(store: ChatStore, listState: LazyListState) {
    // Input survives recomposition.
    var input by remember { mutableStateOf("") }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The string table for the current language. The getValue calls below throw
    // NoSuchElementException if a key is missing from it.
    val t = store.t

    // Lazy first load (only when the panel is actually shown).
    LaunchedEffect(Unit) { if (!store.loaded) store.load() }

    // Observes the store only while the lifecycle is RESUMED.
    LaunchedEffect(Unit) {
        // repeatOnLifecycle waits for RESUMED, runs the block, cancels it when the lifecycle drops
        // below RESUMED and starts it again on return. Leaving composition cancels the whole
        // effect.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            observeStore(store)
        }
    }

    val lastMsg = store.messages.lastOrNull()
    // Quick actions come from the last message only. They show when no language pick is open,
    // nothing is pending, the AI is not busy, the state is AI_ACTIVE and the last message is not
    // from the customer. Once the customer sends, pending becomes non-empty and the buttons
    // disappear.
    val actions =
        if (!store.picking && store.pending.isEmpty() && !store.busy &&
            store.state == "AI_ACTIVE" && lastMsg != null && lastMsg.senderType != "CUSTOMER"
        ) lastMsg.actions else emptyList()
    // Must match the items emitted below one for one, because it is used as the index of the last
    // item. Example: 4 messages, none pending, a bot reply with 2 actions, no picker and no typing
    // bubble gives 6, so scrolling targets index 5. The typing term repeats the exact condition
    // used for the typing item.
    val itemCount = store.messages.size + store.pending.size + actions.size +
        (if (store.picking) 1 else 0) + (if (store.agentTyping || (store.busy && store.state == "AI_ACTIVE")) 1 else 0)

    // Bottom-lock: follow new content only while the view is parked at the
    // bottom. Any drag ends it; reaching the bottom resumes it.
    val stick = remember { mutableStateOf(true) }
    LaunchedEffect(listState) {
        // A drag start is the only interaction that clears stick. Programmatic scrolls and flings
        // do not emit a DragInteraction.Start.
        listState.interactionSource.interactions.collect {
            if (it is androidx.compose.foundation.interaction.DragInteraction.Start) {
                stick.value = false
            }
        }
    }
    LaunchedEffect(listState) {
        // When the list cannot scroll further down, the view is at the bottom, so following
        // resumes.
        snapshotFlow { listState.canScrollForward }.collect { canScroll ->
            if (!canScroll) stick.value = true
        }
    }

    val pendingCount = store.pending.size // outgoing send → re-stick
    // Keyed on the count, so the effect reruns whenever it changes. Only a non-zero count
    // re-sticks, which brings the user's own outgoing message into view even after scrolling up.
    LaunchedEffect(pendingCount) { if (pendingCount > 0) stick.value = true }

    // Every size change bottom-locks while stuck.
    LaunchedEffect(itemCount, stick.value) {
        // Reruns when the item count changes or stick flips back to true, so re-sticking jumps to
        // the end at once. The very large offset is clamped by the list at its end, so the bottom
        // of a tall last item is shown too.
        if (itemCount > 0 && stick.value) listState.scrollToItem(itemCount - 1, Int.MAX_VALUE / 2)
    }
    LaunchedEffect(listState) {
        // Handles viewport resizes, such as the keyboard or a banner changing the list's height.
        // These do not change itemCount, so it reads totalItemsCount from the layout instead.
        snapshotFlow { listState.layoutInfo.viewportSize.height }
            .collect {
                val count = listState.layoutInfo.totalItemsCount
                if (stick.value && count > 0) listState.scrollToItem(count - 1, Int.MAX_VALUE / 2)
            }
    }

    Column(Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 14.dp),
            state = listState,
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Item keys must be unique within one LazyColumn. Messages use their id and pending
            // entries their clientMsgId.
            items(store.messages, key = { it.id }) { m -> ChatBubble(m, t) }

            items(store.pending, key = { it.clientMsgId }) { msg ->
                val failed = msg.failed
                // The row is clickable only for a failed send, and tapping it hands that same
                // pending entry to store.retry. The error text uses a null fallback, while the
                // banner texts use getValue.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .let { mod ->
                            if (failed) mod.clickable { store.retry(msg) }
                            else mod
                        },
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (failed) {
                        Text(
                            t["failed"] ?: "",
                            color = Color(0xFFEF4444),
                            fontSize = 11.sp,
                            modifier = Modifier.padding(end = 6.dp),
                        )
                    }
                    // A failed message keeps its bubble but at half opacity.
                    Box(
                        modifier = Modifier
                            .widthIn(max = 300.dp)
                            .background(
                                ChatAccent.copy(alpha = if (failed) 0.5f else 1f),
                                RoundedCornerShape(14.dp),
                            )
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                    ) {
                        Text(msg.text, color = Color.White, fontSize = 14.sp)
                    }
                }
            }

            // Typing bubble while an agent types or the AI is busy.
            if (store.agentTyping || (store.busy && store.state == "AI_ACTIVE")) {
                // Fixed keys such as typing and language keep these items stable as the content
                // above them grows.
                item(key = "typing") {
                    Row(
                        Modifier
                            .background(Color(0xFF152234), RoundedCornerShape(14.dp))
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                    ) {
                        Text(
                            "•••",
                            color = Color(0xFF9AA7B8),
                            fontSize = 13.sp,
                        )
                    }
                }
            }

            // Language chooser.
            if (store.picking) {
                // Each button passes a code that is also a key of STRINGS.
                item(key = "language") {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        TextButton(onClick = { store.chooseLanguage("en") }) {
                            Text("English", color = ChatAccent, fontSize = 13.sp)
                        }
                        TextButton(onClick = { store.chooseLanguage("hi") }) {
                            Text("हिंदी", color = ChatAccent, fontSize = 13.sp)
                        }
                        TextButton(onClick = { store.chooseLanguage("hinglish") }) {
                            Text("Hinglish", color = ChatAccent, fontSize = 13.sp)
                        }
                    }
                }
            }

            // Action buttons for the latest bot turn.
            items(actions.size, key = { "a${actions[it].id}" }) { i ->
                val a = actions[i]
                // remember keeps one click handler per store and action pair, so recomposition
                // does not rebuild it.
                Surface(
                    onClick = remember(store, a) { ChatActionClick(store, a) },
                    color = Color(0xFF152234),
                    shape = RoundedCornerShape(10.dp),
                ) {
                    Text(
                        a.label,
                        color = Color(0xFFCFD6DE),
                        fontSize = 12.sp,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                    )
                }
            }
        }

        // Waiting banner.
        if (store.state == "WAITING") {
            // Shown only in WAITING state. The cancel label is sent both as the visible message
            // text and with the cancel_agent action, so the text appears in the user's language.
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Color(0x33F59E0B))
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    t.getValue("waiting"),
                    color = Color(0xFFFDE68A),
                    fontSize = 13.sp,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    t.getValue("cancel"),
                    color = Color(0xFFFDE68A),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable {
                        store.send(t.getValue("cancel"), action = "cancel_agent")
                    },
                )
            }
        }
        // The notice tells the user a new message starts a new chat. The composer stays usable
        // here, since send is not gated on state.
        if (store.state == "CLOSED") {
            Text(
                t.getValue("closed"),
                color = Color(0xFF94A3B8),
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
            )
        }

        // Composer.
        Surface(
            Modifier.fillMaxWidth(),
            color = Color(0xFF141619),
            shadowElevation = 8.dp,
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The placeholder and the send icon come from factory calls whose results are
                // invoked immediately as composables.
                TextField(
                    value = input,
                    onValueChange = { input = it },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 44.dp, max = 100.dp),
                    placeholder = { SupportChatPlaceholderText(t)() },
                    shape = RoundedCornerShape(24.dp),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = Color(0xFF1E2126),
                        unfocusedContainerColor = Color(0xFF1E2126),
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                )
                Spacer(Modifier.width(8.dp))
                // Whitespace-only input counts as empty, so the button is disabled and drawn in
                // the container colour.
                val canSend = input.trim().isNotEmpty()
                IconButton(
                    onClick = {
                        val text = input.trim()
                        if (text.isNotEmpty()) {
                            input = ""
                            store.send(text)
                        }
                    },
                    enabled = canSend,
                    modifier = Modifier
                        .size(44.dp)
                        .background(
                            if (canSend) ChatAccent else Color(0xFF1E2126),
                            CircleShape,
                        ),
                ) {
                    SupportChatSendIcon(canSend)()
                }
            }
        }
    }
}

@Composable
internal fun ChatBubble(m: ChatHistoryMessage, t: Map<String, String>) {
    // SYSTEM messages are centred notices with no time. CUSTOMER messages align to the end with
    // the accent colour. Every other sender type, AGENT or not, takes the left-aligned branch.
    when (m.senderType) {
        "SYSTEM" -> Box(
            Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                m.content,
                color = Color(0xFFCBD5E1),
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .background(Color(0xFF1E2126), RoundedCornerShape(10.dp))
                    .padding(horizontal = 10.dp, vertical = 6.dp),
            )
        }
        "CUSTOMER" -> Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
            Box(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .background(ChatAccent, RoundedCornerShape(14.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                Text(m.content, color = Color.White, fontSize = 14.sp)
            }
            Text(
                clockOf(m.createdAt),
                color = Color(0xFF94A3B8),
                fontSize = 11.sp,
            )
        }
        else -> {
            // Only AGENT gets the green live label and tint. Any other sender falls back to the AI
            // label and neutral colours.
            val agent = m.senderType == "AGENT"
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                // Label names the source: agent name for live agents,
                // the AI label for bot replies.
                Text(
                    if (agent) "${m.senderName ?: ""} · ${t.getValue("live")}"
                    else t.getValue("ai"),
                    color = if (agent) Color(0xFF34D399) else Color(0xFF94A3B8),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(3.dp))
                Box(
                    modifier = Modifier
                        .widthIn(max = 300.dp)
                        .background(
                            if (agent) Color(0x2234D399) else Color(0xFF1E2126),
                            RoundedCornerShape(14.dp),
                        )
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    Text(m.content, color = Color(0xFFE2E8F0), fontSize = 14.sp)
                }
                // Shows a blank line of text when clockOf cannot parse createdAt.
                Text(
                    clockOf(m.createdAt),
                    color = Color(0xFF94A3B8),
                    fontSize = 11.sp,
                )
            }
        }
    }
}
