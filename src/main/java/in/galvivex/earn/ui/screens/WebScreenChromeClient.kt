/*
 * Feeds WebView chrome events into shared Compose state: full-screen video, load progress, the
 * header title and file uploads. The full-screen view and its callback are set and cleared
 * together, and orientation switches to landscape on show and to portrait on hide. A file upload
 * keeps one pending callback while the chooser intent runs.
 */
package `in`.galvivex.earn.ui.screens

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.ui.AppCtx

/**
 * Web chrome: fullscreen video, page progress and title, and
 * `<input type=file>` uploads.
 */
internal class WebScreenChromeClient(
    private val activity: Activity?,
    private val fullView: MutableState<View?>,
    private val fullCallback: MutableState<WebChromeClient.CustomViewCallback?>,
    private val progress: MutableFloatState,
    private val ctx: AppCtx,
    private val currentTitle: MutableState<String>,
    private val chooser: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val pending: MutableState<ValueCallback<Array<Uri>>?>,
) : WebChromeClient() {
    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        fullView.value = view
        fullCallback.value = callback
        // Rotate to landscape while a video is full-screen.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun onHideCustomView() {
        fullView.value = null
        fullCallback.value = null
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // Maps 0–100 to 0..1 with a floor of 0.1, so a progress of 5 gives 0.1 rather than 0.05.
        progress.floatValue = (newProgress / 100f).coerceAtLeast(0.1f)
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        // A title derived from the URL takes priority over the page's own title.
        titleFromUrl(ctx, view.url)?.let {
            currentTitle.value = it
            return@onReceivedTitle
        }
        val cleanTitle = cleanPageTitle(title)
        // A blank title, a URL-like title or a support page leaves the previous header title in
        // place.
        if (cleanTitle.isNotBlank() &&
            !cleanTitle.startsWith("http") &&
            view.url?.let { "/support/new" in it || "/support" in it } != true
        ) {
            currentTitle.value = cleanTitle
        }
    }

    override fun onShowFileChooser(
        view: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        params: WebChromeClient.FileChooserParams,
    ): Boolean {
        // An earlier request that is still waiting is answered with null before the new callback
        // replaces it.
        pending.value?.onReceiveValue(null)
        pending.value = filePathCallback
        return try {
            val intent = params.createIntent()
            chooser.launch(intent)
            true
        } catch (e: Exception) {
            // If the intent cannot be built or launched, the callback is dropped, and false tells
            // WebView this client did not take it.
            pending.value = null
            false
        }
    }
}
