/*
 * Maps every item to a null key, whatever the item is.
 */
package `in`.galvivex.earn.ui.screens

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
