package `in`.galvivex.earn.ui.screens

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.runtime.MutableState

/** JavaScript bridge that lets the page report when its video player goes full-screen. */
@Suppress("unused")
internal class VideoFullBridge(
    private val view: WebView,
    private val videoFull: MutableState<Boolean>,
) {
    @JavascriptInterface
    fun setVideoFull(on: Boolean) {
        // Bridge calls arrive off the main thread; posting applies the state change on the UI
        // thread.
        view.post { videoFull.value = on }
    }
}
