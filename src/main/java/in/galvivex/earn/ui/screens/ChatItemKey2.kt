/*
 * Gives the key of the list element at the given index.
 */
package `in`.galvivex.earn.ui.screens

internal class ChatItemKey2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
