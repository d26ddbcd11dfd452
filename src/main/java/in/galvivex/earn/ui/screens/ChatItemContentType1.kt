/*
 * Adapts an element-based content-type function to an index-based lookup over a fixed list.
 */
package `in`.galvivex.earn.ui.screens

internal class ChatItemContentType1(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
