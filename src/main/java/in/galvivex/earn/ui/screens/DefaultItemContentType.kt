/*
 * Supplies a content-type function that returns null for every item.
 */
package `in`.galvivex.earn.ui.screens

private object DefaultItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
