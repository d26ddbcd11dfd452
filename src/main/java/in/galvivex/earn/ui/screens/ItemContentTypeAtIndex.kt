/*
 * Adapts a per-item content-type function to index lookups; an out-of-range index throws.
 */
package `in`.galvivex.earn.ui.screens

private class ItemContentTypeAtIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
