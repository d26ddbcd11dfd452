/*
 * Maps a list index to the content type of the item at that index. An index outside items throws.
 */
package `in`.galvivex.earn.ui.screens

private class ItemContentType(
    private val contentType: (Any?) -> Any?, private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
