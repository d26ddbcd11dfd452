/*
 * Turns an item-based content-type function into an index-based one over the given list.
 */
package `in`.galvivex.earn.ui.screens

internal class TeamItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
