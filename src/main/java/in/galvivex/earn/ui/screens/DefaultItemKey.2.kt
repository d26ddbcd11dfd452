package `in`.galvivex.earn.ui.screens

/**
 * Returns null for every item, so the lazy list falls back to keying items by their position.
 */
private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
