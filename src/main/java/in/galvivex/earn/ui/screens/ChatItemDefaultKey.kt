/*
 * A key function that returns null for every element it receives.
 */
package `in`.galvivex.earn.ui.screens

internal object ChatItemDefaultKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
