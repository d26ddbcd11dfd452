package `in`.galvivex.earn.ui.screens

import android.annotation.SuppressLint
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import `in`.galvivex.earn.ui.AppCtx

private val PageBg = Color(0xFFF8FAFC)

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebScreen(ctx: AppCtx, path: String, title: String, topLevel: Boolean = false) {
    val base = Uri.parse("https://portal.example")

    // File picker result is fed back to the WebView via the callback the chrome client hands us.
    val fileCb = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    // parseResult yields null when the picker is cancelled, and the WebView still receives that
    // null. The callback is cleared afterwards so a later result can't be delivered to a request
    // that was already answered.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        fileCb.value?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(r.resultCode, r.data))
        fileCb.value = null
    }

    // Page-load progress and the spinner overlay.
    val progress = remember { mutableFloatStateOf(0.1f) }
    val loading  = remember { mutableStateOf(false) }
    val webView  = remember { mutableStateOf<WebView?>(null) }

    // Whether the WebView has history to go back to.
    val canGoBack = remember { mutableStateOf(false) }

    // Fullscreen state for embedded video: the custom view is shown in a Dialog.
    val customView = remember { mutableStateOf<View?>(null) }
    val customViewCb = remember { mutableStateOf<WebChromeClient.CustomViewCallback?>(null) }
    val isFullscreen = remember { mutableStateOf(false) }
    val activityCtx = LocalContext.current
    // Compose can hand out a wrapped context. The result is null if no Activity is reached, and
    // then fullscreen leaves the window alone.
    val activity = run { // unwrap ContextWrappers until the Activity is found
        var c: android.content.Context? = activityCtx
        while (c is android.content.ContextWrapper && c !is android.app.Activity) c = c.baseContext
        c as? android.app.Activity
    }

    // A known route title beats the caller's title. A blank cleaned title falls back to "Details".
    val title0 = titleFromUrl(ctx, path) ?: cleanPageTitle(title).ifBlank { "Details" }
    // There is no remember key, so title0 only seeds the first composition. Later changes to path
    // or title don't reset the header.
    val headerTitle = remember { mutableStateOf(title0) }
    val actionText = remember { mutableStateOf<String?>(null) } // e.g. "My tickets"
    val actionUrl  = remember { mutableStateOf<String?>(null) }

    // On top-level tabs, system Back walks the WebView's own history while it can go back.
    BackHandler(enabled = topLevel && canGoBack.value) { webView.value?.goBack() }

    // Back while fullscreen → ask the page to exit fullscreen first.
    BackHandler(enabled = isFullscreen.value) {
        // This only signals the page. Fullscreen state clears when the WebView calls
        // onHideCustomView. This handler is composed after the history one, so it takes Back when
        // both are enabled.
        webView.value?.evaluateJavascript("window.dispatchEvent(new Event('earnapp:exitfull'))", null)
    }

    // Hide the system bars and switch to landscape while fullscreen.
    val window = activity?.window
    // Keyed on the fullscreen flag, so each change disposes the previous run before starting the
    // next one.
    androidx.compose.runtime.DisposableEffect(isFullscreen.value) {
        // Captured so that onDispose undoes only what this run applied. Leaving fullscreen
        // disposes the run that hid the bars, and that disposal restores them.
        val fullscreen = isFullscreen.value
        if (fullscreen && window != null) {
            activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            val controller = androidx.core.view.WindowCompat.getInsetsController(window, window.decorView)
            controller.systemBarsBehavior = androidx.core.view.WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(androidx.core.view.WindowInsetsCompat.Type.systemBars())
        }
        onDispose {
            if (fullscreen && window != null) {
                // Orientation goes back to UNSPECIFIED, not to whatever value was set before
                // fullscreen.
                activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                androidx.core.view.WindowCompat
                    .getInsetsController(window, window.decorView)
                    .show(androidx.core.view.WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    val fileChooserOpen = remember { mutableStateOf(false) }

    Screen(title = headerTitle.value,
        onBack = if (topLevel) null else ({
            // For pushed screens: web history back when WebView can go back, else nav back.
            val wv = webView.value
            // Pushed screens leave navigation only once web history is exhausted.
            if (wv != null && wv.canGoBack()) wv.goBack() else ctx.nav.popBackStack()
        }),
        actions = {
            if (actionText.value != null && actionUrl.value != null) {
                // actionUrl holds a path that is appended to the host.
                TextButton(modifier = Modifier.padding(end = 4.dp),
                    onClick = {
                        webView.value?.loadUrl("${"https://portal.example".trimEnd('/')}${actionUrl.value}")
                    }) { Text(actionText.value ?: "", fontWeight = FontWeight.Bold, color = Color.White) }
            }
        },
        fullscreen = !isFullscreen.value,
        scrollable = false) { _ ->
        Box(Modifier.fillMaxSize().background(PageBg)) {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { c ->
                    WebView(c).apply {
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.mediaPlaybackRequiresUserGesture = false
                        settings.databaseEnabled = true
                        settings.javaScriptCanOpenWindowsAutomatically = true
                        // With multiple windows off, window.open loads in this same WebView rather
                        // than creating a new one.
                        settings.setSupportMultipleWindows(false)
                        settings.loadWithOverviewMode = true
                        settings.useWideViewPort = true
                        settings.allowFileAccess = false
                        settings.setSupportZoom(false)
                        settings.builtInZoomControls = false
                        settings.displayZoomControls = false
                        // Plain-http subresources are blocked on the https portal.
                        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                        isVerticalScrollBarEnabled = true
                        // Track loading, back history and the header as pages load.
                        webViewClient = object : WebViewClient() {
                            override fun onPageStarted(view: WebView, url: String, favicon: android.graphics.Bitmap?) {
                                loading.value = true        // centered spinner overlay
                                // Refreshed at both start and finish, so the top-level Back
                                // handler follows redirects as well.
                                canGoBack.value = view.canGoBack()
                            }
                            override fun onPageFinished(view: WebView, url: String) {
                                progress.floatValue = 1f
                                loading.value = false       // dismiss spinner
                                canGoBack.value = view.canGoBack()
                                // Use the page <title> for the header when the route has no known title.
                                if (url.startsWith("https://portal.example")) {
                                    // Only portal pages are asked for document.title. Other hosts
                                    // keep their mapped or previous title.
                                    view.evaluateJavascript(
                                        "(function(){try{return document.title||''}catch(_){return ''}})()"
                                    ) { raw ->
                                        val pageTitle = cleanPageTitle(raw?.trim('"')?.replace("\\\"", "\"") ?: "")
                                        val mapped = titleFromUrl(ctx, url)
                                        // The /support/new test must come before /support, since
                                        // both use contains.
                                        val final = when {
                                            url.contains("/support/new") -> mapped ?: pageTitle.ifBlank { "Raise a query" }
                                            url.contains("/support") -> "Support Desk"
                                            url.contains("/profile/details") -> "Personal Details"
                                            else -> mapped ?: pageTitle
                                        }
                                        // A blank result keeps the current header instead of
                                        // clearing it.
                                        if (final.isNotBlank()) headerTitle.value = final
                                    }
                                }
                                // Refresh header title and action button for the new URL.
                                updateHeader(ctx, headerTitle, actionText, actionUrl, url)
                            }
                            override fun onReceivedError(view: WebView, req: android.webkit.WebResourceRequest?, err: android.webkit.WebResourceError?) {
                                // Subresource failures are ignored. A null request counts as the
                                // main frame, because null == false is false.
                                if (req?.isForMainFrame == false) return
                                // Replaces the page with an inline notice. Using the portal base
                                // URL keeps relative links and the host check in onPageFinished
                                // working.
                                view.loadDataWithBaseURL("https://portal.example", "<html><body style='font-family:sans-serif;padding:40px;text-align:center;color:#4f5f66'><h3>Unable to load</h3><p>Check your connection and try again.</p></body></html>", "text/html", "utf-8", null)
                            }
                        }
                        webChromeClient = object : WebChromeClient() {
                            override fun onProgressChanged(view: WebView, newProgress: Int) {
                                // Maps 0..100 to 0..1. For example, 45 becomes 0.45.
                                progress.floatValue = newProgress / 100f
                            }
                            override fun onShowFileChooser(
                                view: WebView, callback: ValueCallback<Array<Uri>>,
                                params: FileChooserParams
                            ): Boolean {
                                fileCb.value = callback
                                fileChooserOpen.value = true
                                // Returning true means this screen now owns the callback and must
                                // answer it, so the callback is stored before the picker is
                                // launched.
                                launcher.launch(params.createIntent()); return true
                            }
                            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                                // The custom view's appearance drives both the Dialog and the
                                // fullscreen effect.
                                customView.value = view; customViewCb.value = callback; isFullscreen.value = true
                            }
                            override fun onHideCustomView() {
                                // The WebView is told the view is gone before the references are
                                // dropped.
                                customViewCb.value?.onCustomViewHidden()
                                customView.value = null; customViewCb.value = null; isFullscreen.value = false
                            }
                        }
                        // Load the requested path on the base host.
                        loadUrl("${base.scheme}://${base.host}$path"); webView.value = this
                    }
                })

            // Centered spinner overlay while a page loads.
            if (loading.value) {
                Box(Modifier.align(Alignment.Center)) {
                    Box(
                        Modifier.shadow(6.dp, CircleShape, clip = false)
                            .clip(CircleShape)
                            .background(Color(0xB3000000))
                            .padding(14.dp)
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(32.dp),
                            color = Color.White,
                            strokeWidth = 3.dp,
                        )
                    }
                }
            }
        }
    }

    // Fullscreen custom view (e.g. embedded video) shown in a Dialog.
    customView.value?.let { cv ->
        Dialog(onDismissRequest = { customViewCb.value?.onCustomViewHidden() },
               properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
            AndroidView(
                modifier = Modifier.fillMaxSize().background(Color.Black),
                factory = { _ ->
                    // Detach the custom view from its current parent before hosting it here.
                    (cv.parent as? ViewGroup)?.removeView(cv)
                    cv
                })
        }
    }
}

/**
 * Strips the brand prefix or suffix. For example, "Wallet | Acme Rewards" becomes "Wallet". A bare
 * brand, a null or a blank title yields "".
 */
private fun cleanPageTitle(raw: String?): String {
    if (raw.isNullOrBlank()) return ""
    val t = raw.trim()
        .replace(" · Acme Rewards", "", ignoreCase = true)
        .replace(" | Acme Rewards", "", ignoreCase = true)
        .replace(" - Acme Rewards", "", ignoreCase = true)
        .replace("Acme Rewards · ", "", ignoreCase = true)
        .replace("Acme Rewards | ", "", ignoreCase = true)
        .replace("Acme Rewards - ", "", ignoreCase = true)
        .trim()
    // A page whose title is only the brand yields "", so the caller keeps its existing header.
    return if (t.equals("Acme Rewards", ignoreCase = true)) "" else t
}

private fun titleFromUrl(ctx: AppCtx, url: String?): String? {
    if (url == null) return null
    // Full URLs are reduced to their path, which drops the query. Relative input is matched as
    // given, query included.
    val p = if (url.startsWith("http")) Uri.parse(url).path else url
    if (p == null) return null
    // First match wins, so specific prefixes must stay above their parents: /wallet/bank before
    // /wallet, and /profile/details and /profile/photo before /profile.
    return when {
        p.startsWith("/profile/details") -> "Personal Details"
        p.startsWith("/wallet/bank") -> "Bank Account"
        p.startsWith("/wallet") -> "Wallet"
        p.startsWith("/earnings") -> if (ctx.isPublisher()) "Earnings" else "My Earning"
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
            // With a full URL, p is exactly "/courses" and the query is still visible in url. A
            // category= query returns null, so the page title is used instead.
            if (p == "/courses" && url.contains("category=")) null else "Digital Skills"
        }
        else -> null
    }
}

/**
 * A route with no mapping leaves the header untouched. The action button shows only on
 * /support/new, where it links to /support.
 */
private fun updateHeader(ctx: AppCtx, headerTitle: androidx.compose.runtime.MutableState<String>,
                         actionText: androidx.compose.runtime.MutableState<String?>,
                         actionUrl: androidx.compose.runtime.MutableState<String?>, url: String?) {
    if (url == null) return
    val t = titleFromUrl(ctx, url); if (t != null) headerTitle.value = t
    // /support/new has to be tested before /support because both checks use contains.
    if (url.contains("/support/new")) { actionText.value = "My tickets"; actionUrl.value = "/support" }
    else if (url.contains("/support")) { actionText.value = null; actionUrl.value = null }
    else { actionText.value = null; actionUrl.value = null }
}

// Static loading placeholder: a profile-style card followed by a card of text-line bars.
@Composable
private fun PageSkeleton() {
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
            // Each value is a fraction of the card width. For example, 0.6f draws a bar across 60%
            // of the row.
            listOf(0.9f, 0.75f, 0.8f, 0.6f).forEach { w ->
                Box(Modifier.fillMaxWidth(w).height(12.dp).clip(RoundedCornerShape(4.dp)).background(skel))
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}
private val skel = Color(0xFFE2E8F0)
