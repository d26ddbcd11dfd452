// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which the registry doesn't
// serve in a version that has these classes. Only the members the app calls. It fetches no ad:
// the banner is a plain placeholder that says so and reports itself loaded.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: Any?)
}

object MobileAds {
    fun initialize(context: Context, listener: OnInitializationCompleteListener) = listener.onInitializationComplete(null)
}

class AdSize private constructor() {
    companion object {
        @JvmField val BANNER = AdSize()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class AdView(context: Context) : FrameLayout(context) {
    var adListener: AdListener? = null

    fun setAdSize(size: AdSize) {}
    fun setAdUnitId(id: String) {}

    /** Shows the placeholder and reports it loaded on the next frame, as a served ad would. */
    fun loadAd(request: AdRequest) {
        removeAllViews()
        addView(TextView(context).apply {
            text = "Ad placeholder"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0x33, 0x41, 0x55))
            gravity = Gravity.CENTER
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        post { adListener?.onAdLoaded() }
    }

    /** Releases the placeholder when the banner leaves the screen. */
    fun destroy() = removeAllViews()
}
