/*
 * Turns an item-to-content-type lambda into an index lookup over the given list.
 */
package `in`.galvivex.earn.ui.screens

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
