/*
 * Shows a web page inside the app's Screen scaffold, keeping the header title, an optional header
 * action and the WebView reference in remembered state that is handed to WebScreenContent.
 * titleFromUrl maps known URL paths to fixed header titles. cleanPageTitle strips the app-name
 * suffix or prefix from a page-supplied title and is used as the fallback. updateHeader applies
 * titleFromUrl to a URL and sets or clears the action pair. Back goes through web history before
 * popping navigation, and PageSkeleton draws a static loading placeholder.
 */
package `in`.galvivex.earn.ui.screens

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import `in`.galvivex.earn.data.earnUrl
import `in`.galvivex.earn.ui.AppCtx

internal val PageBg = Color(0xFFF8FAFC)

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebScreen(ctx: AppCtx, path: String, title: String, topLevel: Boolean = false) {
    // Null until a WebView is stored here; the back handler and the action button both handle the
    // null case.
    val webView  = remember { mutableStateOf<WebView?>(null) }

    // Resolution order is the path mapping, then the cleaned title, then "Details" when both give
    // nothing. For example, path "/wallet/bank/add" gives "Bank Account" whatever title says.
    val initialTitle = titleFromUrl(ctx, path) ?: cleanPageTitle(title).ifBlank { "Details" }
    // There is no remember key, so initialTitle only seeds the first composition. Later changes to path
    // or title don't reset the header.
    val headerTitle = remember { mutableStateOf(initialTitle) }
    // The action button appears only when both this and actionUrl are non-null.
    val actionText = remember { mutableStateOf<String?>(null) } // e.g. "My tickets"
    val actionUrl  = remember { mutableStateOf<String?>(null) }

    Screen(title = headerTitle.value,
        onBack = if (topLevel) null else ({
            // For pushed screens: web history back when WebView can go back, else nav back.
            val wv = webView.value
            // With no WebView yet, or no web history left, back leaves the screen instead.
            if (wv != null && wv.canGoBack()) wv.goBack() else ctx.nav.popBackStack()
        }),
        actions = {
            if (actionText.value != null && actionUrl.value != null) {
                TextButton(modifier = Modifier.padding(end = 4.dp),
                    onClick = {
                        webView.value?.loadUrl("${earnUrl().trimEnd('/')}${actionUrl.value}")
                    }) { ActionTextButtonContent(actionText).invoke(this) }
            }
        }) {
        WebScreenContent(path, ctx, headerTitle, actionText, actionUrl, webView)
    }
}

/**
 * Returns "" for null or blank input and when only the app name remains, which lets WebScreen fall
 * through to "Details". For example, " Wallet | <app name> " becomes "Wallet".
 */
internal fun cleanPageTitle(raw: String?): String {
    if (raw.isNullOrBlank()) return ""
    val t = raw.trim()
        .replace(" · Acme Rewards", "", ignoreCase = true)
        .replace(" | Acme Rewards", "", ignoreCase = true)
        .replace(" - Acme Rewards", "", ignoreCase = true)
        .replace("Acme Rewards · ", "", ignoreCase = true)
        .replace("Acme Rewards | ", "", ignoreCase = true)
        .replace("Acme Rewards - ", "", ignoreCase = true)
        .trim()
    return if (t.equals("Acme Rewards", ignoreCase = true)) "" else t
}

internal fun titleFromUrl(ctx: AppCtx, url: String?): String? {
    if (url == null) return null
    // Only strings starting with "http" are parsed, which drops their query. Any other string is
    // used whole as the path.
    val p = if (url.startsWith("http")) Uri.parse(url).path else url
    // Uri.parse can yield no path, for example for an opaque URI, so this returns null rather than
    // matching.
    if (p == null) return null
    // Branches test prefixes in order, so each specific route must sit above its shorter parent.
    // For example, "/wallet/bank" comes before "/wallet", and "/profile/details" and
    // "/profile/photo" come before "/profile".
    return when {
        p.startsWith("/profile/details") -> "Personal Details"
        p.startsWith("/wallet/bank") -> "Bank Account"
        p.startsWith("/wallet") -> "Wallet"
        p.startsWith("/earnings") -> if (ctx.isPublisher) "Earnings" else "My Earning"
        p.startsWith("/my-campaigns") -> "My Campaigns"
        p.startsWith("/campaigns") -> "Campaigns"
        p.startsWith("/leads") -> "My Leads"
        p.startsWith("/team") -> "My Team"
        p.startsWith("/notifications") -> "Notifications"
        p.startsWith("/profile/photo") -> "Profile Picture"
        p.startsWith("/profile") -> "Profile"
        p.startsWith("/account/change-password") -> "Change Password"
        p.startsWith("/legal/privacy") -> "Privacy Policy"
        p.startsWith("/legal/terms") -> "Terms"
        p.startsWith("/referral") -> "Refer & Earn"
        p.startsWith("/kyc") -> "KYC"
        p.startsWith("/id-card") -> "Agent ID"
        p.startsWith("/support/new") -> "Raise a query"
        p.startsWith("/insurance") -> "Insurance Desk"
        // digital skills (courses) routes
        p.startsWith("/courses/profile") -> "Digital Skills Profile"
        p.startsWith("/courses/leaderboard") -> "Leaderboard"
        p.startsWith("/courses/wallet") -> "Course Earnings"
        p.startsWith("/courses/live") -> "Live Class"
        p.startsWith("/courses/kyc") -> "KYC"
        p.startsWith("/courses/plans") -> "Skill Plans"
        p.startsWith("/courses/affiliate") -> "Share & Earn"
        // /support (desk) and /support/<ticketId> (ticket thread) — must come after the
        // more specific /support/new branch.
        p.startsWith("/support") -> "Support Desk"
        // /courses: the bare grid reads "Digital Skills" unless a category is selected;
        // other sub-paths return null.
        p.startsWith("/courses") && !p.startsWith("/courses/") -> {
            // A bare "/courses" with a category query returns null, so updateHeader leaves the
            // current header as it is.
            if (p == "/courses" && url.contains("category=")) null else "Digital Skills"
        }
        else -> null
    }
}

/**
 * Takes the three MutableStates from WebScreen and mutates them in place; it does nothing for a
 * null URL.
 */
internal fun updateHeader(ctx: AppCtx, headerTitle: androidx.compose.runtime.MutableState<String>,
                         actionText: androidx.compose.runtime.MutableState<String?>,
                         actionUrl: androidx.compose.runtime.MutableState<String?>, url: String?) {
    if (url == null) return
    // An unmapped URL keeps the previous title rather than clearing it.
    val t = titleFromUrl(ctx, url); if (t != null) headerTitle.value = t
    // These are substring checks on the whole URL, and "/support/new" is tested first because it
    // also contains "/support". Every URL other than "/support/new" clears the action pair.
    if (url.contains("/support/new")) { actionText.value = "My tickets"; actionUrl.value = "/support" }
    else if (url.contains("/support")) { actionText.value = null; actionUrl.value = null }
    else { actionText.value = null; actionUrl.value = null }
}

// Static loading placeholder: a profile-style card followed by a card of text-line bars.
@Composable
internal fun PageSkeleton() {
    Column(Modifier.fillMaxSize().background(PageBg).padding(16.dp)) {
        // avatar with two text lines
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color.White).padding(16.dp)) {
            Box(Modifier.size(56.dp).clip(CircleShape).background(skel))
            Column(Modifier.padding(start = 14.dp, top = 6.dp)) {
                Box(Modifier.fillMaxWidth(0.7f).height(14.dp).clip(RoundedCornerShape(4.dp)).background(skel))
                Spacer(Modifier.height(8.dp))
                Box(Modifier.fillMaxWidth(0.4f).height(10.dp).clip(RoundedCornerShape(4.dp)).background(skel))
            }
        }
        Spacer(Modifier.height(14.dp))
        // body-shape card
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color.White).padding(16.dp)) {
            // Four bars with fractional widths give a ragged paragraph shape, each followed by a
            // 12dp gap.
            listOf(0.9f, 0.75f, 0.8f, 0.6f).forEach { w ->
                Box(Modifier.fillMaxWidth(w).height(12.dp).clip(RoundedCornerShape(4.dp)).background(skel))
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}
/**
 * Fill colour for every placeholder bar and the avatar circle.
 */
private val skel = Color(0xFFE2E8F0)
