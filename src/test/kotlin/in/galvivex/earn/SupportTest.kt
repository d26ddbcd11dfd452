/*
 * Runs the support screen end to end under the shared AppTest harness and checks each outcome both
 * on screen and in backend.state. Four tests open MainActivity on the support link as account "a1"
 * and drive the UI through the helpers. Two backend calls push events from outside the app:
 * agentReply posts an agent's message and answerTicket answers a ticket. The last test skips the
 * UI and drives ChatStore directly. It gives createApi a token lambda that it can switch to null,
 * which makes requests fail and shows how queued sends are retried.
 */
package `in`.galvivex.earn

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performClick
import `in`.galvivex.earn.data.Session
import `in`.galvivex.earn.ui.screens.SupportChatVisibility
import `in`.galvivex.earn.data.createApi
import `in`.galvivex.earn.ui.screens.ChatStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubs.agentReply
import stubs.answerTicket

class SupportTest : AppTest() {
    /**
     * Opens the support deep link, which has the same host as LINK_HOST, signed in as "a1".
     * Waiting for "English" makes sure the language choice is on screen before any test clicks it.
     */
    private fun openSupport() {
        launch("a1", Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/support"), context, MainActivity::class.java))
        waitFor("English")
    }

    private fun send(text: String) {
        fill(0, text)
        compose.onNodeWithContentDescription("Send").performClick()
    }

    @Test fun chatWithTheAssistantThenAnAgent() {
        openSupport()
        // Checked straight after opening, before any click, so the flag is set just by the screen
        // being shown.
        assertTrue(SupportChatVisibility.visible)
        click("English")
        waitFor("I am the GALVIVEX assistant")
        send("When is my next payout?")
        waitFor("Payouts: Weekly (Every Monday)")
        click("Talk to an agent")
        waitFor("Waiting for a support agent")
        // single() throws unless exactly one chat exists, so the test also checks that no second
        // chat was started.
        backend.agentReply(backend.state.chats.single().id, "Priya", "Hello, I am Priya.")
        waitFor("Hello, I am Priya.")
        waitFor("Priya · Support Agent (Live)")
        // What the agent wrote is marked read once it is on screen.
        until { backend.state.chats.single().readSeq == backend.state.chats.single().messages.last().seq }
    }

    @Test fun aTicketFromChatAndAFailedSendRetried() {
        openSupport()
        click("English")
        waitFor("I am the GALVIVEX assistant")
        // With the input still empty, Send must be disabled.
        compose.onNodeWithContentDescription("Send").assertIsNotEnabled()
        // Keeps the stored token so it can be restored after the failed send. The `!!` holds
        // because the app was launched signed in as "a1".
        val token = runBlocking { Session(context).load() }!!
        // With no tokens on the backend, the next send is refused, so the message stays unsent
        // with a retry prompt.
        backend.edit { tokens.clear() }
        send("I have a problem with my payout")
        waitFor("Not sent. Tap to retry.")
        backend.edit { tokens[token] = "a1" }
        click("Not sent. Tap to retry.", exact = false)
        waitFor("I have raised ticket TKT-1001")
        click("My Tickets")
        waitFor("TKT-1001")
        // A count of 1 shows the retry delivered the message once and did not also deliver the
        // failed attempt.
        assertEquals(1, backend.state.chats.single().messages.count { it.content == "I have a problem with my payout" })
    }

    @Test fun endingTheChatSendsTheRating() {
        openSupport()
        click("English")
        waitFor("I am the GALVIVEX assistant")
        click("End chat")
        click("Great")
        fill(1, "Quick help")
        click("Submit & Close Chat")
        until { backend.state.chats.single().state == "CLOSED" }
        assertEquals("GREAT" to "Quick help", backend.state.chats.single().let { it.rating to it.comment })
        until { ShadowToast.getTextOfLatestToast() == "Thank you for your feedback!" }
        // The rating sheet must be closed once the feedback is sent.
        assertFalse(shows("Submit & Close Chat"))
    }

    /**
     * TKT-1001 and t1 are what a fresh backend gives its first ticket.
     */
    @Test fun ticketsAreRaisedRepliedAndAnswered() {
        openSupport()
        click("My Tickets")
        waitFor("Raise a ticket")
        fill(0, "Payout missing")
        fill(1, "My payout for week 49 has not arrived.")
        click("Create ticket")
        waitFor("Ticket TKT-1001 created")
        click("Payout missing", exact = false)
        waitFor("Your reply")
        fill(0, "The UTR is UTR558812.")
        click("Send reply")
        waitFor("The UTR is UTR558812.")
        backend.answerTicket("t1", "Found it, it is credited now.")
        // The answer arrives while the ticket is open, so the test goes back and reopens it to
        // load the answer.
        androidx.test.espresso.Espresso.pressBack()
        click("Payout missing", exact = false)
        waitFor("Found it, it is credited now.")
        // `assertFalse(none { ... })` means at least one notification links to the answered
        // ticket.
        assertFalse(backend.state.notifications.none { it.link == "/support/t1" })
    }

    /**
     * ChatStore is given this runBlocking scope, so its requests run on the test's own coroutine
     * loop and the delays in waitUntil let them progress.
     */
    @Test fun sendsGoOutInOrderAndAFailureHoldsTheRestForRetry() = runBlocking {
        val token = backend.edit { signIn(account("a1")!!) }
        // The lambda passed to createApi reads current on each request. Setting it to null makes
        // later requests go out without a token.
        var current: String? = token
        val store = ChatStore(createApi { current }, this) {}
        // Polls every 20 ms. withTimeout throws after 10 s, which fails the test instead of
        // letting it hang.
        suspend fun waitUntil(done: () -> Boolean) = withTimeout(10_000) { while (!done()) delay(20) }
        store.chooseLanguage("en")
        waitUntil { store.sessionId != null }
        current = null
        store.send("one"); store.send("two")
        // Both messages must be held as failed. This covers "two", sent after "one" had already
        // failed.
        waitUntil { store.pending.size == 2 && store.pending.all { it.failed } }
        current = token
        // toList takes a snapshot of pending, so the loop does not run over the list that the
        // retries change.
        store.pending.toList().forEach(store::retry)
        waitUntil { store.pending.isEmpty() && !store.busy }
        val sent = backend.state.chats.single().messages.map { it.content }
        // The assistant's own messages are filtered out, so only the order of the two retried
        // sends is compared.
        assertEquals(listOf("one", "two"), sent.filter { it == "one" || it == "two" })
        // The local message list must already be in seq order after the retries.
        assertEquals(store.messages.sortedBy { it.seq }, store.messages.toList())
    }
}
