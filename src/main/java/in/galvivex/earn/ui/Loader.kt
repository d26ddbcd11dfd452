package `in`.galvivex.earn.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * A screen's loaded state. `loading` is independent of `data` so a refresh can
 * run in the background without wiping content.
 */
class Loader<T>(initial: T? = null) {
    var data: T? by mutableStateOf(initial)
    var error: String? by mutableStateOf(null)
    /**
     * A cached initial value shows at once with no loading state.
     */
    var loading: Boolean by mutableStateOf(initial == null)
    var version: Int by mutableIntStateOf(0)

    /**
     * Bumping version restarts the fetch effect that is keyed on it.
     */
    fun reload() { loading = true; version++ }
}
