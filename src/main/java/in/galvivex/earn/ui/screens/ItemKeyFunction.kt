/*
 * Turns an item-to-key lambda into an index lookup; out-of-range indexes throw.
 */
package `in`.galvivex.earn.ui.screens

class ItemKeyFunction(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
