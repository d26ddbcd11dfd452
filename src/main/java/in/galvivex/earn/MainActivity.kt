package `in`.galvivex.earn

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.Session
import `in`.galvivex.earn.data.createApi
import `in`.galvivex.earn.ui.EarnApp
import `in`.galvivex.earn.ui.theme.EarnTheme

/**
 * Single Activity. Holds a mutable pending deep link and routes incoming intents
 * (onCreate + onNewIntent) into it so a cold-start tap and a tap while running
 * both deep-link.
 */
class MainActivity : ComponentActivity() {

    // Observed by EarnApp; reset to null once consumed.
    val deepLink: MutableState<Uri?> = mutableStateOf(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.BLACK),
            navigationBarStyle = SystemBarStyle.light(Color.WHITE, Color.BLACK)
        )
        if (savedInstanceState == null) {
            // Only honour the launching intent on a fresh start, not on
            // config-change recreations (which would re-apply a stale link).
            deepLink.value = extractDeepLink(intent)
        }
        val session = Session(applicationContext)
        // One client, created here and handed to every screen.
        val api: EarnApi = createApi { session.token }
        setContent {
            EarnTheme {
                // Reading deepLink.value here makes EarnApp recompose whenever a new link arrives
                // or one is consumed.
                EarnApp(
                    api = api,
                    session = session,
                    pendingDeepLink = deepLink.value,
                    onDeepLinkConsumed = { deepLink.value = null }
                )
            }
        }
    }

    // A new intent delivered to the running activity replaces the pending
    // deep link so it navigates without relaunching.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents without a link leave any pending link in place instead of clearing it.
        extractDeepLink(intent)?.let { deepLink.value = it }
    }

    /**
     * Pull a universal-link Uri out of an intent, whether it came from an App
     * Link click (intent.data) or from notification extras. Returns null for a
     * plain launcher start.
     */
    private fun extractDeepLink(intent: Intent?): Uri? {
        if (intent == null) return null
        // 1) Direct App Link / VIEW intent — intent.data already a full Uri.
        intent.data?.let { return it }
        // 2) Notification payload: "link" (a full URL), or slug/campaignId + route.
        intent.getStringExtra("link")?.let { raw ->
            if (raw.isBlank()) return@let
            // Normalise to a full https URL so it is handled like any other link.
            return if (raw.startsWith("http://") || raw.startsWith("https://")) {
                Uri.parse(raw)
            } else {
                Uri.parse("https://app.example/" + raw.removePrefix("/"))
            }
        }
        // Reached when there is no "link" extra or it was blank.
        val slug = intent.getStringExtra("slug") ?: intent.getStringExtra("campaignId")
        val route = intent.getStringExtra("route")
        if (!slug.isNullOrBlank() && (route == "campaign" || route == "campaigns" || route == null)) {
            return Uri.parse("https://app.example/campaigns/$slug")
        }
        // A "home" or blank route yields null, treated like a plain launcher start.
        if (!route.isNullOrBlank() && route != "home") {
            return Uri.parse("https://app.example/$route")
        }
        return null
    }
}
