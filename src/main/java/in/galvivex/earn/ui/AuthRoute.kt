/*
 * A closed set of authentication screens: screens without input are data objects, screens needing
 * input carry it as data-class fields, and a when over the sealed type must cover every case.
 */
package `in`.galvivex.earn.ui

sealed interface AuthRoute {
    data object Welcome : AuthRoute
    data object Login : AuthRoute
    data object Register : AuthRoute
    /**
     * ref may be left out and then defaults to null.
     */
    data class PublisherRegister(val ref: String? = null) : AuthRoute
    data object Forgot : AuthRoute
    data class Registered(val message: String) : AuthRoute
    data class SetPassword(val token: String, val purpose: String) : AuthRoute
    data class ChangePassword(val identifier: String, val password: String) : AuthRoute
    data object Terms : AuthRoute
    data object Privacy : AuthRoute
}
