/*
 * Hosts one page of the site, at the given path, in a WebView that carries the app session and
 * fills the screen under a loading skeleton, an error panel and a progress bar. A session cookie
 * is written before the WebView is built and loads, so the first request already carries it. The
 * chrome client, view client and JavaScript bridge all receive the same Compose state holders and
 * update them. This composable then reads those holders to pick the overlays, handle back presses
 * and switch the window in and out of fullscreen video.
 */
package `in`.galvivex.earn.ui.screens

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.net.toUri
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import `in`.galvivex.earn.BuildConfig
import `in`.galvivex.earn.data.earnUrl
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.ErrorState
import `in`.galvivex.earn.ui.theme.brand

/**
 * A getter rather than a stored value, so earnUrl() is read again on every access.
 */
private val BASE_URL: String get() = earnUrl()

/**
 * Shows a page of the site in a WebView signed in with the app session; the header's title and
 * action, and the WebView itself, are the caller's.
 */
@Composable
fun WebScreenContent(
    path: String,
    ctx: AppCtx,
    currentTitle: MutableState<String>,
    actionText: MutableState<String?>,
    actionUrl: MutableState<String?>,
    webView: MutableState<WebView?>,
) {
    // Null when the context is not an Activity, in which case fullscreen leaves the system bars
    // and orientation as they are.
    val activity = LocalContext.current as? Activity
    val base = BASE_URL.trimEnd('/').toUri()
    // These three holders are handed to the chrome client and the bridge; the overlay at the end
    // shows fullView only while videoFull is true.
    val fullView = remember { mutableStateOf<View?>(null) }
    val fullCb = remember { mutableStateOf<WebChromeClient.CustomViewCallback?>(null) }
    val videoFull = remember { mutableStateOf(false) }
    // Runs from 0 to 1, and the bar is drawn while it is below 1.
    val progress = remember { mutableFloatStateOf(0f) }
    // Holds the page's file-chooser callback until the chooser activity returns.
    val pending = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    val chooser = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val uris = WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
        // parseResult gives null when the user cancels, and that null is still passed on; clearing
        // the holder afterwards means each callback is answered only once.
        pending.value?.onReceiveValue(uris); pending.value = null
    }

    // Only one of the two back handlers is enabled at a time, because the later one requires
    // !videoFull, so the order they are registered in does not matter.
    BackHandler(enabled = videoFull.value) {
        fullCb.value?.onCustomViewHidden()
        fullView.value = null; fullCb.value = null; videoFull.value = false
    }
    // Keyed on videoFull, so each change disposes the previous run. Going false to true hides the
    // bars and turns landscape; going back to false disposes the "on" run, which shows the bars
    // again and locks portrait. Restoring happens only when a window was found.
    DisposableEffect(videoFull.value) {
        val on = videoFull.value
        val window = activity?.window
        if (on) {
            window?.let { WindowCompat.getInsetsController(it, it.decorView).hide(WindowInsetsCompat.Type.systemBars()) }
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        onDispose {
            if (on) {
                if (window != null) {
                    WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }
    }

    // Set by the view client; while true, the error panel covers the WebView.
    val failed = remember { mutableStateOf(false) }
    val canGoBack = remember { mutableStateOf(false) }
    // Stays false until the view client marks the page as shown, and the skeleton is drawn until
    // then.
    val shown = remember { mutableStateOf(false) }
    // Destroys the WebView when the screen leaves composition and clears the shared holder, so the
    // caller no longer keeps the destroyed view.
    DisposableEffect(Unit) { onDispose { webView.value?.destroy(); webView.value = null } }
    // Back steps through the page's own history while there is some, and otherwise falls through
    // to the system. While a video is fullscreen, back leaves the video first.
    BackHandler(enabled = canGoBack.value && !videoFull.value) { webView.value?.goBack() }

    // imePadding shrinks the box so the page stays above the soft keyboard.
    Box(
        Modifier.fillMaxSize().background(PageBg).imePadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The factory runs once per composition entry, so the cookie, settings and first load
        // happen only once.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { c ->
                val cm = CookieManager.getInstance().apply { setAcceptCookie(true) }
                ctx.session.token?.let {
                    // HttpOnly so in-page JS can't read it, and Secure on an https origin.
                    val secure = if (base.scheme == "https") "; Secure" else ""
                    // Set against the untrimmed BASE_URL; flush writes the cookie store to disk.
                    cm.setCookie(BASE_URL, "em_session=$it; Path=/; HttpOnly$secure; SameSite=Lax")
                    cm.flush()
                }
                WebView(c).apply {
                    setBackgroundColor(PageBg.toArgb())
                    settings.apply {
                        javaScriptEnabled = true
                        // Keeps the default agent and adds an app marker with the build's version
                        // name.
                        userAgentString = "$userAgentString EarnGalvivexApp/${BuildConfig.VERSION_NAME}"
                        domStorageEnabled = true
                        mediaPlaybackRequiresUserGesture = false
                        // Page text is drawn at 96% of its normal size.
                        textZoom = 96
                        cacheMode = WebSettings.LOAD_DEFAULT
                        allowFileAccess = false
                        allowContentAccess = false
                    }
                    // Page scripts can call this object under the name EarnGalvivexApp, and it can
                    // write videoFull.
                    addJavascriptInterface(VideoFullBridge(this, videoFull), "EarnGalvivexApp")
                    webChromeClient = WebScreenChromeClient(activity, fullView, fullCb, progress, ctx, currentTitle, chooser, pending)
                    // Both clients write into the same holders that this composable reads for the
                    // title, the action, back, the overlays and the progress bar.
                    webViewClient = WebScreenViewClient(base, ctx, c, failed, currentTitle, actionText, actionUrl, canGoBack, shown, progress)
                    // Hand downloads to the system download manager, with the auth header.
                    setDownloadListener { url, _, contentDisposition, mimeType, _ ->
                        // Other hosts open in an external app instead of downloading.
                        val dl = url.toUri()
                        // Only an exact host match downloads here. Subdomains and URLs with no
                        // host open externally; with no app to open them, a toast says so.
                        if (dl.host != base.host) {
                            // Failures here, such as no app able to handle the URL, are caught,
                            // and the toast is shown instead.
                            runCatching { c.startActivity(Intent(Intent.ACTION_VIEW, dl)) }
                                .onFailure { Toast.makeText(c, "Could not download the file.", Toast.LENGTH_SHORT).show() }
                            return@setDownloadListener
                        }
                        // The name comes from the URL, the Content-Disposition header and the MIME
                        // type, and it is used for both the title and the file.
                        val name = URLUtil.guessFileName(url, contentDisposition, mimeType)
                        val req = DownloadManager.Request(dl)
                            .setMimeType(mimeType).setTitle(name)
                            .setNotificationVisibility(
                                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
                            )
                        // The download manager doesn't share the WebView's cookies, so send the session as a bearer token.
                        ctx.session.token?.let { req.addRequestHeader("Authorization", "Bearer $it") }
                        // Android Q and above save to the shared Downloads folder; older versions
                        // save to the app's own external Downloads directory.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
                        } else {
                            req.setDestinationInExternalFilesDir(c, Environment.DIRECTORY_DOWNLOADS, name)
                        }
                        // Any exception from enqueue is caught; exactly one toast is shown for
                        // either outcome.
                        runCatching {
                            (c.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(req)
                        }.onSuccess {
                            Toast.makeText(c, "Downloading $name", Toast.LENGTH_SHORT).show()
                        }.onFailure { Toast.makeText(c, "Could not download the file.", Toast.LENGTH_SHORT).show() }
                    }
                    loadUrl(BASE_URL.trimEnd('/') + path)
                    // Published after setup and the first load, so the caller sees a fully
                    // configured view.
                    webView.value = this
                }
            },
        )
        // An error takes priority over the skeleton, and neither is drawn once the page is shown
        // without failing.
        when {
            failed.value -> Box(Modifier.fillMaxSize().background(PageBg)) {
                ErrorState("Could not load this page. Check your internet connection.", {
                    // Resetting shown brings the skeleton back until the reloaded page is shown
                    // again.
                    failed.value = false; shown.value = false; webView.value?.reload()
                })
            }
            !shown.value -> PageSkeleton()
        }
        // The bar is also hidden on failure, so it does not sit on top of the error panel.
        if (progress.floatValue < 1f && !failed.value) {
            LinearProgressIndicator(progress = { progress.floatValue }, modifier = Modifier.fillMaxWidth().height(2.dp), color = brand, trackColor = Color.Transparent)
        }
        // A fullscreen video covers the page, which stays composed below it, so the WebView that
        // plays the video is neither destroyed nor reloaded.
        if (videoFull.value && fullView.value != null) {
            // Keep the player below the status-bar area.
            val topInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
            // The player view is the one fullView held when this overlay first entered
            // composition.
            AndroidView(factory = { fullView.value!! }, modifier = Modifier.fillMaxSize().background(PageBg).padding(top = topInset))
        }
    }
}
