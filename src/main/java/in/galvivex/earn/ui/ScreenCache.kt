package `in`.galvivex.earn.ui

/**
 * Process-wide in-memory cache of the last successful response per screen.
 * Survives composable recreation (tab & screen re-entry).
 */
object ScreenCache {
    private val map = HashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? = map[key] as? T

    fun put(key: String, value: Any) { map[key] = value }

    /**
     * This drops every screen's cached response. Loaders already created keep their current data.
     */
    fun clear() = map.clear()
}
