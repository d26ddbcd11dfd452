/*
 * Shows a Google Mobile Ads banner inside a styled card only when a remotely fetched JSON
 * configuration enables both the Android app platform and the requested placement. The file-level
 * variables hold the parsed configuration, its fetch time and an SDK initialization flag, and
 * every use of the composable in the process shares them. One effect initializes the SDK unless
 * the flag is already set, and a second effect keyed on placement reuses or refreshes the
 * configuration and sets the enabled state. Nothing is rendered until that check finishes, or when
 * it fails or disables the ad; otherwise an AdView is created, loads one request and is destroyed
 * on release.
 */
package `in`.galvivex.earn.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

import java.net.HttpURLConnection
import java.net.URL

// In-memory cache of the ad configuration, reused for 30 seconds
private var cachedConfig: JSONObject? = null
/**
 * Holds the epoch milliseconds of the last successful fetch, which the config effect compares
 * against the current time to decide whether the cache is stale.
 */
private var lastConfigFetchTime: Long = 0L
/**
 * Set only after initialize returns without throwing, so a failed attempt is tried again the next
 * time the composable enters composition.
 */
private var isMobileAdsInitialized = false

@Composable
fun AdMobBanner(
    placement: String = "home",
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    var isEnabledByAdmin by remember { mutableStateOf(false) }
    var isAdLoaded by remember { mutableStateOf(false) }
    // Starts true so the card stays hidden until the config effect has finished on either its
    // success path or its failure path.
    var isCheckingConfig by remember { mutableStateOf(true) }

    LaunchedEffect(Unit) {
        if (!isMobileAdsInitialized) {
            try {
                withContext(Dispatchers.IO) {
                    MobileAds.initialize(context) { }
                }
                isMobileAdsInitialized = true
            } catch (e: Exception) {
                // Leaves the flag false so a later composition retries initialization.
                return@LaunchedEffect
            }
        }
    }
    
    // Keyed on placement so that switching placements runs the enabled check again against the
    // cache.
    LaunchedEffect(placement) {
        try {
            // Re-use the cached configuration while it is fresh
            val currentTime = System.currentTimeMillis()
            var config = cachedConfig
            
            // For example, after a fetch at 10 000 ms, a check at 35 000 ms reuses the cache (25
            // 000 < 30 000), while a check at 40 000 ms fetches again.
            if (config == null || currentTime - lastConfigFetchTime >= 30000L) {
                // A JVM system property, when set, overrides the built-in endpoint.
                val url = URL(System.getProperty("ads.config.url") ?: "https://ads-config.example/api/advertisements/config")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 4000
                conn.readTimeout = 4000
                conn.requestMethod = "GET"
                // The connection is made when the input stream is opened on the IO dispatcher, and
                // an error status throws there and takes the catch path.
                val response = withContext(Dispatchers.IO) { conn.inputStream.bufferedReader().use { it.readText() } }
                config = JSONObject(response)
                cachedConfig = config
                // Records the time taken before the request, so the 30-second window counts from
                // when the check began.
                lastConfigFetchTime = currentTime
            }
            
            val platforms = config?.optJSONObject("platforms")
            val appConfig = platforms?.optJSONObject("ANDROID_APP")
            // A missing platforms object, ANDROID_APP entry or enabled key each give false, so the
            // ad stays off.
            val isEnabled = appConfig?.optBoolean("enabled", false) ?: false
            val placements = appConfig?.optJSONObject("placements")
            
            // A placement missing from the config counts as enabled
            val isPlacementEnabled = placements?.optBoolean(placement, true) ?: true
            
            withContext(Dispatchers.Main) {
                isEnabledByAdmin = isEnabled && isPlacementEnabled
                isCheckingConfig = false
            }
        } catch (e: Exception) {
            // Any network, timeout or JSON parsing failure hides the banner and leaves the
            // existing cache and timestamp unchanged.
            withContext(Dispatchers.Main) {
                isEnabledByAdmin = false 
                isCheckingConfig = false
            }
        }
    }

    // Returning early skips the ad view entirely, so no ad request is made while hidden.
    if (!isEnabledByAdmin || isCheckingConfig) {
        // Render nothing if not enabled or loading config
        return
    }

    Surface(
        modifier = modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF1E2126),
        border = BorderStroke(1.dp, Color(0xFF334155))
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "ADVERTISEMENT",
                color = Color(0xFF94A3B8),
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.2.sp,
                modifier = Modifier.padding(bottom = 4.dp)
            )

            // The factory runs once when the view is first created, so the single load below
            // happens then and not on recomposition.
            AndroidView(
                factory = { ctx ->
                    AdView(ctx).apply {
                        setAdSize(AdSize.BANNER)
                        setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                        adListener = object : AdListener() {
                            override fun onAdLoaded() {
                                isAdLoaded = true
                            }
                            override fun onAdFailedToLoad(error: LoadAdError) {
                                isAdLoaded = false
                            }
                        }
                        loadAd(AdRequest.Builder().build())
                    }
                },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                onRelease = { it.destroy() }
            )
        }
    }
}
