/*
 * Looks up the item at an index and returns its key from the wrapped function.
 */
package `in`.galvivex.earn.ui.screens

internal class TeamItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
