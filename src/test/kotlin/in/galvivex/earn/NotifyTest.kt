/*
 * Tests notifications from the list through to push. It covers marking all read, opening a
 * notification's offer, registering and renewing the push token, and showing incoming pushes
 * through the platform notification manager. It also checks how links, intent extras and
 * notification data become screens. The UI tests drive the screens through inherited helpers and
 * then check the test backend's state. The last two tests call the routing code directly and
 * compare the strings it returns. One test changes the process-wide SupportChatVisibility flag and
 * sets it back before it ends.
 */
package `in`.galvivex.earn

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.google.firebase.messaging.RemoteMessage
import `in`.galvivex.earn.data.NotificationDto
import `in`.galvivex.earn.push.EarnMessagingService
import `in`.galvivex.earn.push.PushManager
import `in`.galvivex.earn.ui.screens.SupportChatVisibility
import `in`.galvivex.earn.ui.screens.destinationForNotification
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.creditLead

class NotifyTest : AppTest() {
    /**
     * A getter, so each use asks the context again; the shadow of that manager holds every
     * notification posted during the current test.
     */
    private val manager get() = context.getSystemService(NotificationManager::class.java)

    @Test fun notificationsListMarkReadAndOpen() {
        // The lead is credited on the backend before launch, so the list already holds the
        // approval notification that the later steps open, and the header is expected to count
        // three.
        backend.creditLead("l2")
        launch("a1")
        waitFor("Hi, Asha Verma")
        compose.onNodeWithContentDescription("Notifications").performClick()
        waitFor("Notifications (3)")
        click("All read")
        waitFor("Notifications")
        // Checks the server side as well: after All read, no notification in the backend state may
        // be left unread.
        until { backend.state.notifications.none { !it.read } }
        click("Lead approved", exact = false)
        waitFor("Arjun Mehta's Zenith Demat lead is approved.")
        click("Open Offer")
        waitFor("Lead details")
        waitFor("Credited ₹450")
    }

    @Test fun theTokenIsRegisteredOnceSignedInAndAllowed() {
        // The notification permission is granted before launch, and the token is expected on the
        // backend only once the user is signed in.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launch("a1")
        // The registration must carry the android platform and a device name, not only the token.
        until { backend.state.deviceTokens["a1"]?.any { it.platform == "android" && it.deviceName != null } == true }
        // A new token from FCM is registered too while signed in.
        Robolectric.setupService(EarnMessagingService::class.java).onNewToken("fcm-rotated")
        until { backend.state.deviceTokens["a1"]?.any { it.token == "fcm-rotated" } == true }
    }

    /**
     * The config version stored in preferences decides whether sync renews the token. With an
     * unchanged version, two syncs return the same token; after the version is raised to 1, the
     * next sync returns a different one.
     */
    @Test fun syncDeletesTheTokenOncePerConfigVersion() = runBlocking {
        val api = `in`.galvivex.earn.data.createApi { null }
        val first = PushManager.syncPushToken(context, api)
        assertEquals(first, PushManager.syncPushToken(context, api))
        context.getSharedPreferences("galvivex_push", Context.MODE_PRIVATE).edit().putInt("fcm_config_version", 1).commit()
        assertNotEquals(first, PushManager.syncPushToken(context, api))
    }

    @Test fun anIncomingPushShowsAndItsTapOpensTheCampaign() {
        val service = Robolectric.setupService(EarnMessagingService::class.java)
        // The payload is a data map only, and its link names a campaign by path.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Zenith offer", "body" to "Double payout today", "link" to "campaigns/zenith-demat")))
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("galvivex_announcements", shown.channelId)
        assertEquals("Zenith offer", shadowOf(shown).contentTitle)
        // No title: the default one. A support chat push while the chat is on screen: none.
        service.onMessageReceived(RemoteMessage(mapOf("body" to "Hello")))
        // A process-wide flag; it is set back to false straight after the message, so later pushes
        // and other tests see notifications shown again.
        SupportChatVisibility.visible = true
        service.onMessageReceived(RemoteMessage(mapOf("type" to "support_chat", "title" to "New reply")))
        SupportChatVisibility.visible = false
        // Two of the three messages show, the titled one and the untitled one; the support chat
        // reply is dropped.
        assertEquals(2, shadowOf(manager).allNotifications.size)
        assertTrue(shadowOf(manager).allNotifications.any { shadowOf(it).contentTitle == "Acme Earn" })
        // A tap is simulated by launching with the intent saved in the shown notification's
        // content intent.
        launch("a1", shadowOf(shown.contentIntent).savedIntent)
        waitFor("YOUR EARNING")
        waitFor("ZENITH DEMAT")
    }

    @Test fun aLinkWaitsForSignInAndOpensOnce() {
        // The link arrives before any sign-in, so it must be held through the login steps and then
        // opened.
        launch(intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/campaigns/nova-rewards-card"), context, MainActivity::class.java))
        click("Login to existing account")
        click("Login with Email ID & Password")
        fill(0, "asha@example.com")
        fill(1, "asha-pass-1")
        click("Login with Password")
        waitFor("NOVA REWARDS CARD")
        androidx.test.espresso.Espresso.pressBack()
        waitFor("Hi, Asha Verma")
        // Consumed: a new activity for the same task does not open it again.
        scenario.recreate()
        waitFor("Hi, Asha Verma")
        assertTrue(!shows("NOVA REWARDS CARD"))
    }

    @Test fun deepLinkExtrasBecomeRoutes() {
        // Launches with the given extras and reads the activity's resolved deepLink, giving empty
        // text when it is null. It then closes the scenario so that the next call starts a new
        // activity.
        fun opens(vararg extras: Pair<String, String>): String {
            launch("a1", Intent(context, MainActivity::class.java).apply { extras.forEach { (k, v) -> putExtra(k, v) } })
            var link = ""
            scenario.onActivity { link = it.deepLink.value?.toString().orEmpty() }
            scenario.close()
            return link
        }
        // A relative link is resolved against the app's base address, and an absolute one is kept
        // even when a route is also given. A blank link falls back to the route and its
        // campaignId, a bare route maps to its path, and the home route yields no link.
        assertEquals("https://app.example/leads", opens("link" to "/leads"))
        assertEquals("https://other.example/x", opens("link" to "https://other.example/x", "route" to "home"))
        assertEquals("https://app.example/campaigns/k1", opens("link" to " ", "campaignId" to "k1", "route" to "campaign"))
        assertEquals("https://app.example/wallet", opens("route" to "wallet"))
        assertEquals("", opens("route" to "home"))
    }

    @Test fun notificationDestinationsGoInOrder() {
        // Builds an unread notification that carries only the fields under test and returns the
        // route string chosen for it.
        fun dest(title: String = "", body: String = "", slug: String? = null, id: String? = null, link: String? = null) =
            destinationForNotification(NotificationDto("n", false, title, body, campaignSlug = slug, campaignId = id, link = link))
        // The precedence checked here is campaign slug, then campaign id, then link. The link is
        // trimmed and mapped by its path. With none of these, the title and body text choose leads
        // or wallet, or else home.
        assertEquals("campaign/zenith-demat", dest(slug = "zenith-demat", id = "k1", link = "/leads"))
        assertEquals("campaign/k1", dest(id = "k1", link = "/leads"))
        assertEquals("ticket/t7", dest(link = " /support/t7 "))
        assertEquals("support/new", dest(link = "/support/new"))
        assertEquals("campaign/abc", dest(link = "/campaigns/abc"))
        assertEquals("leads", dest(title = "Lead payment credited"))
        assertEquals("wallet", dest(title = "Payout", body = "Your payout is credited"))
        assertEquals("home", dest(title = "Hello"))
    }
}
