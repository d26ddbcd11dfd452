/*
 * UI and unit tests of the money screens: lead filters and detail, the wallet and its history, the
 * payout schedule chooser, a loader reloaded mid-fetch, the query that lead filters build, and the
 * daily earnings window and month names. holdBackend parks a thread inside backend.edit until a
 * latch opens, so a test can see a screen while its request is still out. The last two tests call
 * screen helpers directly, with no activity.
 */
package `in`.galvivex.earn

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavHostController
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.Session
import `in`.galvivex.earn.data.WalletResponse
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.data.createApi
import `in`.galvivex.earn.data.json
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.Loader
import `in`.galvivex.earn.ui.ScreenCache
import `in`.galvivex.earn.ui.rememberLoad
import `in`.galvivex.earn.ui.screens.LeadsRequest
import `in`.galvivex.earn.ui.screens.earningsLiveWindow
import `in`.galvivex.earn.ui.screens.formatLiveWindow
import `in`.galvivex.earn.ui.screens.monthName
import kotlinx.coroutines.runBlocking
import kotlin.concurrent.thread
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class MoneyTest : AppTest() {
    /**
     * Holds the backend's answers until the returned latch counts down; at most 30 s, so that a
     * failure doesn't stall the tests that follow.
     */
    private fun holdBackend(): CountDownLatch {
        // held tells the caller that the parked thread is inside edit; answer is the latch the
        // test opens to let answers through.
        val held = CountDownLatch(1)
        val answer = CountDownLatch(1)
        thread { backend.edit { held.countDown(); answer.await(30, TimeUnit.SECONDS) } }
        // Waits until the hold is in place, so the next step's request is sure to be held.
        held.await()
        return answer
    }

    @Test fun leadsFilterByStatusSearchCampaignAndDates() {
        launch("a1")
        click("Leads")
        waitFor("Arjun Mehta")
        click("Approved")
        until { shows("Neha Sharma") && !shows("Arjun Mehta") && !shows("Pooja Nair") }
        click("Rejected")
        until { shows("Pooja Nair") && !shows("Neha Sharma") }
        click("All")
        // Lower-case "arjun" still finds "Arjun Mehta", so the search ignores case.
        fill(0, "arjun")
        until { !shows("Neha Sharma") && shows("Arjun Mehta") }
        fill(0, "nobody")
        waitFor("No leads found")
        // The search is cleared so that only the campaign and date filters narrow the list next.
        fill(0, "")
        click("Filter by Campaign: All")
        click("Zenith Demat")
        waitFor("Campaign: Zenith Demat")
        click("Start Date", exact = false)
        // The start date opens a platform DatePickerDialog, reached through Robolectric's
        // ShadowDialog. Months are zero-based, so (2099, 0, 1) is 1 January 2099, later than any
        // seeded lead.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2099, 0, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("01 Jan 2099")
        waitFor("No leads found")
    }

    @Test fun leadDetailShowsTheRejectionAndSupport() {
        launch("a1")
        click("Leads")
        click("Pooja Nair")
        waitFor("Reason: Duplicate application at the vendor.")
        assertTrue(shows("Contact Support") && shows("Rejected by Zenith Securities"))
    }

    @Test fun walletShowsBalancesAndTheFullHistory() {
        launch("a1")
        click("Wallet")
        waitFor("Wallet Balance")
        // Both rows of the summary cards show whole.
        waitFor("This Year")
        val week = compose.onNodeWithText("Last 7 days").performScrollTo().fetchSemanticsNode()
        // The card's laid-out height equals its visible height in the root, so it is not clipped.
        assertEquals(week.size.height.toFloat(), week.boundsInRoot.height)
        waitFor("Weekly · Every Monday")
        assertTrue(shows("₹250"))
        click("View all transactions →")
        waitFor("ALL TRANSACTIONS")
        click("Zenith Demat")
        waitFor("Transaction Reference: Tl1")
        click("Close")
        // Switching to Debits shows the payout row from the seed.
        click("Debits")
        waitFor("Payout to UPI")
    }

    @Test fun firstPayoutScheduleThenAChange() {
        launch("a3")
        // The chooser is drawn before the backend answers it: the test's coroutines resume on the
        // server's thread, and an answer that lands while the dialog is first drawn is lost to it.
        ScreenCache.put("wallet", runBlocking { createApi { runBlocking { Session(context).load() } }.wallet() })
        // Answers are held so the wallet is seen in its loading state first, then released with
        // countDown.
        val answer = holdBackend()
        click("Wallet")
        waitFor("Loading…")
        answer.countDown()
        waitFor("Choose your payout schedule")
        click("Monthly")
        click("Continue")
        // The schedule is saved through the backend, so the test waits for the stored value before
        // checking the screen.
        until { backend.state.account("a3")!!.payoutSchedule == "MONTHLY" }
        waitFor("Monthly · 1st of every month")
        click("Change schedule")
        click("Weekly")
        click("Save new schedule")
        waitFor("Payouts are now weekly")
        assertEquals("WEEKLY", backend.state.account("a3")!!.payoutSchedule)
    }

    @Test fun aReloadDuringAFetchKeepsLoadingWithNoError() {
        launch()
        val token = backend.edit { signIn(account("a1")!!) }
        val api = createApi { token }
        var wallet: Loader<WalletResponse>? = null
        val answer = holdBackend()
        // Replaces the activity's UI with a bare loader so the test can read its loading, error
        // and data fields directly.
        scenario.onActivity { it.setContent { wallet = rememberLoad({}) { apiCall { api.wallet() } } } }
        // loading true means the first fetch is out and stuck on the held backend.
        until { wallet?.loading == true }
        // Reload runs on the main thread, as a tap would, while the first fetch is still pending.
        scenario.onActivity { wallet!!.reload() }
        Snapshot.sendApplyNotifications()
        // Runs the effects: the cancelled fetch's, then the new one's (which waits on the backend).
        repeat(5) { compose.mainClock.advanceTimeByFrame() }
        // Cancelling the first fetch must not show up as an error, and the loader keeps loading
        // for the new fetch.
        assertNull(wallet!!.error)
        assertTrue(wallet!!.loading)
        answer.countDown()
        // Once answers flow, data arrives and the cancelled fetch has left no error behind.
        until { wallet!!.data != null && !wallet!!.loading }
        assertNull(wallet!!.error)
    }

    @Test fun leadFiltersLeaveOutWhatIsNotSet() {
        val urls = mutableListOf<String>()
        // An interceptor records each request's encoded query; only the queries are checked, so
        // the calls' outcomes are ignored with runCatching.
        val api = Retrofit.Builder().baseUrl(backend.url + "/")
            .client(OkHttpClient.Builder().addInterceptor { urls += it.request().url.encodedQuery.orEmpty(); it.proceed(it.request()) }.build())
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType())).build().create(EarnApi::class.java)
        val token = backend.edit { signIn(account("a1")!!) }
        val ctx = AppCtx(api, Session(context), NavHostController(context), "AGENT", {}, {})
        val status = mutableStateOf<String?>(null)
        val campaign = mutableStateOf<String?>(null)
        // The third value is a blank string and the fourth is empty. The recorded queries show
        // that neither becomes a parameter, while the fifth becomes to=2026-12-31.
        val request = LeadsRequest(ctx, status, campaign, mutableStateOf(" "), mutableStateOf(""), mutableStateOf("2026-12-31"))
        runCatching { runBlocking { request() } }
        status.value = "pending"
        campaign.value = "k1"
        runCatching { runBlocking { request() } }
        // With status and campaign null, only page and to are sent; once they are set, they come
        // first, as status=pending&campaign=k1.
        assertEquals(listOf("page=1&to=2026-12-31", "status=pending&campaign=k1&page=1&to=2026-12-31"), urls)
        assertTrue(token.isNotEmpty())
    }

    @Test fun liveWindowAndMonthNames() {
        val ist = ZoneId.of("Asia/Kolkata")
        // Epoch seconds for 16 Dec 2026 at h:m in India Standard Time.
        val at = { h: Int, m: Int -> ZonedDateTime.of(2026, 12, 16, h, m, 0, 0, ist).toEpochSecond() }
        // At 14:30 the window is 10:00 to 22:00. At 9:59, and at exactly 22:00, there is no
        // window, so the end is exclusive.
        assertEquals(at(10, 0) to at(22, 0), earningsLiveWindow(at(14, 30)))
        assertNull(earningsLiveWindow(at(9, 59)))
        assertNull(earningsLiveWindow(at(22, 0)))
        // The expected strings use a 12-hour clock with AM and PM.
        assertEquals("10:10 AM", formatLiveWindow(at(10, 3), expectedDurationSeconds = 600))
        assertEquals("10:03 PM", formatLiveWindow(at(22, 3)))
        assertEquals("December", monthName(at(12, 0)))
        // 00:10 on 1 Jan 2027 in India is still 18:40 on 31 Dec in UTC, so "January" shows that
        // the month is taken in India's zone.
        assertEquals("January", monthName(ZonedDateTime.of(2027, 1, 1, 0, 10, 0, 0, ist).toEpochSecond()))
    }
}
