package `in`.galvivex.earn.ui.screens

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.ui.AppCtx

/**
 * In-app navigation rules. Same-host links stay in the webview, except /home
 * and the legal pages, which open native screens; links to other hosts open
 * externally. Also tracks load state and keeps the header up to date.
 */
internal class WebScreenViewClient(
    private val base: Uri,
    private val ctx: AppCtx,
    private val context: Context,
    private val failed: MutableState<Boolean>,
    private val currentTitle: MutableState<String>,
    private val actionText: MutableState<String?>,
    private val actionUrl: MutableState<String?>,
    private val canGoBack: MutableState<Boolean>,
    private val shown: MutableState<Boolean>,
    private val progress: MutableFloatState,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url
        // /home opens the home tab instead of the web page.
        if (url.host == base.host && url.path == "/home") {
            ctx.openTab("home")
            return true
        }
        // Legal notes open as native screens; versioned links (`?v=`) stay
        // on the web page.
        val legalKey = when (url.path) {
            "/legal/privacy" -> "privacy_policy"
            "/legal/terms" -> "terms"
            "/legal/publisher" -> "publisher_terms"
            else -> null
        }
        // Only same-host legal paths open natively; the same path on another host falls through to
        // the external branch.
        if (url.host == base.host &&
            legalKey != null &&
            url.getQueryParameter("v") == null
        ) {
            ctx.open(legalKey)
            return true
        }
        if (url.host == base.host) return false // stay in-app
        // Any other host goes to an external app; a URL that no app handles leaves the page as is.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, url))
        } catch (_: ActivityNotFoundException) {
        }
        return true
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        // Reset the error flag on each navigation so an earlier failure does not persist.
        failed.value = false
        updateHeader(ctx, currentTitle, actionText, actionUrl, url)
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        // Refreshed on every history change so back handling matches the WebView's stack.
        canGoBack.value = view.canGoBack()
        updateHeader(ctx, currentTitle, actionText, actionUrl, url)
    }

    override fun onPageCommitVisible(view: WebView, url: String?) {
        shown.value = true
        updateHeader(ctx, currentTitle, actionText, actionUrl, url)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        shown.value = true
        // Mark progress complete on finish, whatever value was last reported.
        progress.floatValue = 1f
        updateHeader(ctx, currentTitle, actionText, actionUrl, url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Only main-frame failures show the error state; failed subresources such as images are
        // ignored.
        if (request.isForMainFrame) failed.value = true
    }
}
