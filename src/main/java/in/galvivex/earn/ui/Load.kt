package `in`.galvivex.earn.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember

import `in`.galvivex.earn.data.SessionExpired

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive

/**
 * Shows [loader]'s data through [content]; until there is some, its error with a retry, or a
 * spinner while it loads.
 */
@Composable
fun <T> LoadedContent(loader: Loader<T>, content: @Composable (T) -> Unit) {
    val data = loader.data
    when {
        data == null && loader.error != null -> ErrorState(loader.error!!) { loader.reload() }
        data == null -> Loading()
        else -> content(data)
    }
}

/**
 * Cache-backed screen data loading.
 *
 * @param onExpired invoked when the session has expired.
 * @param keys values the load depends on; a change re-runs the fetch and,
 *             together with [key], forms the cache key.
 * @param key optional cache key. When set, the loader starts with the last
 *            cached response and re-fetches to refresh it.
 * @param fetch the suspending call returning a Result.
 */
@Composable
fun <T> rememberLoad(
    onExpired: () -> Unit,
    vararg keys: Any?,
    key: String? = null,
    fetch: suspend () -> Result<T>,
): Loader<T> {
    // The cache key is derived from the call's own key parameters, so a screen
    // can pass a constant `key` safely — if those change, a fresh key is used.
    val cacheKey = key?.let { (listOf(it) + keys.map { p -> p.toString() }).joinToString("|") }

    // With key "home" and keys (3, null), the cache key is "home|3|null". Without key it is null,
    // so nothing is read from or written to the cache.
    val loader = remember(cacheKey) {
        Loader(cacheKey?.let { ScreenCache.get<T>(it) })
    }
    // This re-runs when reload() bumps version or when any of keys changes.
    LaunchedEffect(loader.version, *keys) {
        loader.loading = true
        try {
            fetch().onSuccess {
                loader.data = it
                loader.error = null
                // Null results are never cached, since the map holds only non-null values.
                if (cacheKey != null && it != null) ScreenCache.put(cacheKey, it)
            }.onFailure {
                // An expired session leaves error untouched and hands control to onExpired.
                if (it is SessionExpired) onExpired() else loader.error = it.message
            }
        } catch (e: CancellationException) {
            // A reload or a key change cancelled this fetch; the fetch that replaces it reports.
            throw e
        } catch (e: Exception) {
            loader.error = e.message ?: "Could not load data"
        } finally {
            if (isActive) loader.loading = false
        }
    }
    return loader
}
