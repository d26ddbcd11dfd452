/*
 * UI tests of the team list, of linking, switching and creating accounts between the agent and
 * publisher sides, of applying with existing KYC and of the KYC status on home. Each test starts
 * the app through the AppTest helpers, drives it by visible text, and then checks both the screen
 * and the stub backend's state. The last test calls runSwitchAccount and switchAccountFailed
 * directly with plain state objects, with no activity on screen.
 */
package `in`.galvivex.earn

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import `in`.galvivex.earn.data.Session
import `in`.galvivex.earn.data.SessionExpired
import `in`.galvivex.earn.data.createApi
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.screens.runSwitchAccount
import `in`.galvivex.earn.ui.screens.switchAccountFailed
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountsTest : AppTest() {
    /**
     * Reads the token that Session stored and asks the stub backend which account owns it, so a
     * switch is proven by the app's saved session rather than by the screen. Callers use ?.
     * because the lookup can come back empty.
     */
    private fun signedInAs() = backend.state.accountFor(runBlocking { Session(context).load() })

    @Test fun teamAddsAMemberButNotWithoutAName() {
        launch("a1")
        click("active team members", exact = false)
        waitFor("Team Members")
        click("Add")
        fill(1, "9811100011")
        // Field 1 is the mobile and field 0 the name, in on-screen order; with only the mobile
        // filled the button must stay disabled.
        compose.onNode(hasText("Add member")).assertIsNotEnabled()
        fill(0, "Kiran Rao")
        click("Add member")
        waitFor("Kiran Rao added.")
        waitFor("EM100001-02")
        assertTrue(backend.state.members.any { it.name == "Kiran Rao" && it.mobile == "9811100011" })
    }

    @Test fun linkWithTheOtherPasswordThenSwitch() {
        open("a1", "switch_account")
        waitFor("Link your Publisher account")
        fill(0, "asha-pass-1")
        click("Link account")
        // The first password is rejected and leaves the form open, so the second fill reuses field
        // 0.
        waitFor("That password is not correct")
        fill(0, "asha-pub-2")
        click("Link account")
        click("Switch to Publisher")
        waitFor("Agent ID: PB100002")
        // a2 is the seed's publisher account, so after the switch the saved token must belong to
        // it.
        assertEquals("a2", signedInAs()?.id)
        // The shell runs as the publisher once it has its profile: no team card on its home.
        until(what = "the team card stayed") { !shows("active team members") }
    }

    @Test fun anAgentCreatesItsPublisherAccount() {
        open("a3", "switch_account")
        waitFor("Create a Publisher account")
        compose.onNode(hasText("Create Publisher account")).assertIsNotEnabled()
        // The consent box is the only toggleable node on this screen, and the create button stays
        // disabled until it is ticked.
        compose.onNode(isToggleable()).performClick()
        click("Create Publisher account")
        // Polled with until because creating the account replaces the saved session only after the
        // backend answers; linkedId a3 then ties the new publisher back to the agent.
        until { signedInAs()?.type == "PUBLISHER" }
        assertEquals("a3", signedInAs()?.linkedId)
    }

    @Test fun aPublisherAppliesWithItsVerifiedKyc() {
        // Set before launch so the screen offers the apply-with-existing-KYC path instead of
        // asking for documents.
        backend.edit { account("a4")!!.kycStatus = "VERIFIED" }
        open("a4", "switch_account")
        click("Apply as Agent with your existing KYC")
        until(what = "no application reached the backend") { backend.state.account("a4")!!.application?.status == "PENDING" }
        waitFor("Sent with the KYC of PB100004")
    }

    @Test fun kycStatusFromHome() {
        launch("a3")
        click("Agent ID: EM100003", exact = false)
        waitFor("Your documents are under review")
    }

    /**
     * The first action suspends on gate and holds busy as "link" and clears the stale "old" error;
     * the second call arrives while busy is set.
     */
    @Test fun oneAccountActionAtATimeAndExpiryLeaves() = runBlocking {
        val busy = mutableStateOf<String?>(null)
        val error = mutableStateOf<String?>("old")
        val gate = CompletableDeferred<Unit>()
        var second = false
        val scope = CoroutineScope(Dispatchers.Default)
        runSwitchAccount(scope, busy, error, "link") { gate.await() }
        runSwitchAccount(scope, busy, error, "switch") { second = true }
        assertEquals("link" to null, busy.value to error.value)
        gate.complete(Unit)
        // Polls every 10 ms until the first action releases busy.
        while (busy.value != null) kotlinx.coroutines.delay(10)
        // Even after busy is freed, the second action never ran, so a call made while busy is
        // dropped, not queued.
        assertFalse(second)

        var expired = false
        // The fifth argument is the callback the test watches; the token provider returns null
        // because no request is made here.
        val ctx = AppCtx(createApi { null }, Session(context), NavHostController(context), "AGENT", { expired = true }, {})
        // A SessionExpired failure calls that callback and leaves no message in error.
        switchAccountFailed(ctx, error, SessionExpired())
        assertTrue(expired)
        assertNull(error.value)
        // Any other failure shows its message in error instead.
        switchAccountFailed(ctx, error, IllegalStateException("No linked account"))
        assertEquals("No linked account", error.value)
    }
}
