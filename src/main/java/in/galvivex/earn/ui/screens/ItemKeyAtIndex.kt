/*
 * Adapts a per-item key function to index lookups by reading items at that index.
 */
package `in`.galvivex.earn.ui.screens

private class ItemKeyAtIndex(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
