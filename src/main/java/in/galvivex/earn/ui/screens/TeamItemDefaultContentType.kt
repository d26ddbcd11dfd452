/*
 * Content-type function that answers null for every item, the no-type default.
 */
package `in`.galvivex.earn.ui.screens

internal object TeamItemDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
