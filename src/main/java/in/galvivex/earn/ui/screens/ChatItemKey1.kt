/*
 * Turns an element key function into an index lookup over items.
 */
package `in`.galvivex.earn.ui.screens

internal class ChatItemKey1(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
