/*
 * A content-type function that ignores its argument and always returns null.
 */
package `in`.galvivex.earn.ui.screens

internal object ChatItemDefaultContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
