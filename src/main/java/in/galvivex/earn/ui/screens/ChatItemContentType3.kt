/*
 * Wraps a content-type function so that it takes an index into items, which must be in range.
 */
package `in`.galvivex.earn.ui.screens

internal class ChatItemContentType3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
