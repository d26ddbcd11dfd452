/*
 * Tests the More menu and the pages it opens, and the in-app WebView with its links, downloads and
 * fullscreen video. It also covers app updates, page titles and the festive overlay. The WebView
 * checks find the first WebView in the activity's view tree and read its Robolectric shadow for
 * the last loaded URL, the clients and the JavaScript bridge. Updates is a process-wide object, so
 * the tests that change its available, status or dialog state set it back for later launches.
 */
package `in`.galvivex.earn

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.navigation.NavHostController
import androidx.test.espresso.Espresso
import `in`.galvivex.earn.data.AppVersion
import `in`.galvivex.earn.data.Session
import `in`.galvivex.earn.data.createApi
import `in`.galvivex.earn.data.earnUrl
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.Updates
import `in`.galvivex.earn.ui.screens.DiwaliCelebrationOverlay
import `in`.galvivex.earn.ui.screens.VideoFullBridge
import `in`.galvivex.earn.ui.screens.cleanPageTitle
import `in`.galvivex.earn.ui.screens.titleFromUrl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.zip.ZipInputStream

class SettingsTest : AppTest() {
    /**
     * Searches the view tree depth first. It returns the view itself if that view is a WebView,
     * else the first WebView found among its children in order, else null.
     */
    private fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    /** The WebView on screen once it was asked to load a page. */
    private fun webView(): WebView {
        var wv: WebView? = null
        // Polls until a WebView exists and has been asked to load a URL; a WebView that has not
        // loaded anything yet keeps the wait going.
        until(what = "no WebView loaded a page") {
            scenario.onActivity { wv = find(it.window.decorView) }
            wv?.let { shadowOf(it).lastLoadedUrl } != null
        }
        return wv!!
    }

    private fun more(account: String = "a1") {
        launch(account)
        click("More")
    }

    @Test fun referralFromSettingsThenLogout() {
        more()
        click("Refer & Earn")
        waitFor("EM100001")
        waitFor("/join?ref=EM100001")
        waitFor("Meena Iyer")
        Espresso.pressBack()
        click("Logout")
        waitFor("Create free account")
        // After logout, no session token is stored any more.
        assertNull(runBlocking { Session(context).load() })
    }

    @Test fun profileAndPolicies() {
        more()
        click("Asha Verma")
        waitFor("Agent ID: EM100001")
        waitFor("KYC Status")
        Espresso.pressBack()
        click("Policies")
        click("Publisher Terms")
        waitFor("Publishing")
    }

    @Test fun aWebPageIsSignedInByTheSessionCookie() {
        more()
        click("Bank Account (UPI)")
        val wv = webView()
        // The bank page is the web page at the app's base URL plus /wallet/bank.
        val url = earnUrl() + "/wallet/bank"
        assertEquals(url, shadowOf(wv).lastLoadedUrl)
        val token = runBlocking { Session(context).load() }
        // The session token is set as the em_session cookie for that URL, which signs the page in.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("em_session=$token"))
        // The user agent ends with an app marker followed by this build's version name.
        assertTrue(wv.settings.userAgentString.endsWith("EarnGalvivexApp/${BuildConfig.VERSION_NAME}"))
        waitFor("Bank Account")
        // A fullscreen video covers the page; the WebView that plays it is kept, and shows again after.
        val video = View(context)
        scenario.onActivity {
            // Simulates the page going fullscreen: the chrome client receives the video view, and
            // the bridge registered as EarnGalvivexApp reports the change.
            shadowOf(wv).webChromeClient.onShowCustomView(video, WebChromeClient.CustomViewCallback {})
            (shadowOf(wv).getJavascriptInterface("EarnGalvivexApp") as VideoFullBridge).setVideoFull(true)
        }
        // Runs the work the app posted to the main looper, so the custom view is attached before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle()
        until { video.isAttachedToWindow }
        assertFalse(shadowOf(wv).wasDestroyCalled())
        // Back leaves fullscreen first. The same WebView instance, not destroyed, then shows the
        // page again.
        Espresso.pressBack()
        until { !video.isAttachedToWindow }
        assertSame(wv, webView())
        assertFalse(shadowOf(wv).wasDestroyCalled())
        // Links on the page: home opens the home tab, legal pages open natively, other hosts leave.
        fun tap(link: String) = scenario.onActivity {
            // A main-frame GET with a user gesture, as a tap on a page link would produce; only
            // the URL changes between taps.
            shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, object : WebResourceRequest {
                override fun getUrl() = Uri.parse(link)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = true
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            })
        }
        tap(earnUrl() + "/legal/privacy")
        waitFor("Privacy Policy")
        Espresso.pressBack()
        tap("https://elsewhere.example/page")
        // Pulls the activity out of onActivity to read its shadow; the outside link is expected as
        // a started activity carrying that URL.
        assertEquals(Uri.parse("https://elsewhere.example/page"), shadowOf(scenario.let { var a: MainActivity? = null; it.onActivity { x -> a = x }; a!! }).nextStartedActivity.data)
        // A link or download that no app on the phone opens leaves the app running.
        shadowOf(context as Application).checkActivities(true)
        tap("upi://pay?pa=asha@upi")
        scenario.onActivity { shadowOf(wv).downloadListener.onDownloadStart("blob:${earnUrl()}/f1", "", "", "application/pdf", 0) }
        assertEquals("Could not download the file.", ShadowToast.getTextOfLatestToast())
        // A link to the home path is handled inside the app and returns to the home tab.
        tap(earnUrl() + "/home")
        waitFor("Agent ID: EM100001")
    }

    @Test fun digitalSkillsModeHasTheCoursePages() {
        launch("a1")
        click("Digital Skills")
        click("Live")
        assertEquals(earnUrl() + "/courses/live", shadowOf(webView()).lastLoadedUrl)
    }

    @Test fun anOptionalUpdateCanWaitAMandatoryOneInstalls() {
        // Version code 88 arrives as an optional update, and Later hides its dialog.
        backend.edit { appVersion = AppVersion(88, "1.87", "/downloads/earn-1.87.apk") }
        launch("a1")
        waitFor("Update Available")
        click("Later")
        until { !shows("Update Available") }
        scenario.close()
        // Cleared by hand because the object outlives the scenario; otherwise the next launch
        // would still see the optional update.
        Updates.available = null
        backend.edit { appVersion = AppVersion(89, "1.88", "/downloads/earn-1.88.apk", mandatory = true) }
        launch("a1")
        waitFor("Update Required")
        // A mandatory update stays on screen after Back.
        Espresso.pressBack()
        waitFor("Update Required")
        click("Update Now")
        var started: Intent? = null
        until { started = shadowOf(context as Application).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }; started != null }
        assertEquals("application/vnd.android.package-archive", started!!.type)
        // The APK is saved in the cache and shared through the app's content provider with the
        // installer MIME type.
        assertEquals("content://in.galvivex.earn.files/cache/earn-1.88.apk", started!!.data.toString())
        // The served file is a zip whose first entry holds the version name and code, which ties
        // the file on disk to that exact update.
        val entry = ZipInputStream(java.io.File(context.cacheDir, "earn-1.88.apk").inputStream()).use { z -> z.nextEntry; z.readBytes().decodeToString() }
        assertEquals("1.88 (89)", entry)
    }

    @Test fun updateCheckComparesWithThisBuild() = runBlocking {
        val api = createApi { null }
        Updates.available = null
        // A manual check finds no newer code on the backend, so available stays null and the
        // status reports the current version.
        Updates.check(api, manual = true)
        assertNull(Updates.available)
        assertEquals("You have the latest version (${BuildConfig.VERSION_NAME}).", Updates.status)
        // One more than this build's version code counts as newer. An automatic check then sets
        // available and asks for the dialog.
        backend.edit { appVersion = AppVersion(BuildConfig.VERSION_CODE + 1, "next", "/downloads/next.apk") }
        Updates.check(api, manual = false)
        assertEquals("next", Updates.available?.versionName)
        assertTrue(Updates.showDialog)
        // Reset so that other tests start with no pending update.
        Updates.available = null; Updates.showDialog = false
    }

    @Test fun pageTitlesFromPathsAndPages() {
        val ctx = AppCtx(createApi { null }, Session(context), NavHostController(context), "PUBLISHER", {}, {})
        // The query string is ignored when a path is matched, and full URLs and bare paths are
        // matched alike.
        assertEquals("Bank Account", titleFromUrl(ctx, "https://app.example/wallet/bank?x=1"))
        assertEquals("Earnings", titleFromUrl(ctx, "/earnings"))
        assertEquals("Raise a query", titleFromUrl(ctx, "/support/new"))
        assertEquals("Support Desk", titleFromUrl(ctx, "/support/t1"))
        // Courses with a category query give no title, while bare /courses does; an unknown path
        // gives null.
        assertNull(titleFromUrl(ctx, "https://app.example/courses?category=ai"))
        assertEquals("Digital Skills", titleFromUrl(ctx, "/courses"))
        assertNull(titleFromUrl(ctx, "/unknown"))
        // Keeps the text before the " | " separator. A title with no separator, as in the next
        // case, and null both give the empty string.
        assertEquals("Wallet", cleanPageTitle("Wallet | Acme Rewards"))
        assertEquals("", cleanPageTitle("Acme Rewards"))
        assertEquals("", cleanPageTitle(null))
    }

    @Test fun theFestiveOverlayHidesByItself() {
        launch()
        var dismissed = false
        scenario.onActivity { it.setContent { DiwaliCelebrationOverlay { dismissed = true } } }
        waitFor("Happy Diwali")
        // Advancing the compose clock by 5 s is enough for the overlay to call its dismiss
        // callback and leave the screen.
        compose.mainClock.advanceTimeBy(5_000)
        until { dismissed }
        assertFalse(shows("Happy Diwali"))
    }
}
