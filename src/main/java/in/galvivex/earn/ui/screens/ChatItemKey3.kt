/*
 * Looks up the element at the index and returns its key.
 */
package `in`.galvivex.earn.ui.screens

internal class ChatItemKey3(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
