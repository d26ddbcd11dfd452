package `in`.galvivex.earn.ui

import androidx.navigation.NavHostController
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.Session

/**
 * Shared context handed to every screen. Carries the authed [EarnApi],
 * the live [Session], the top-level [nav] controller, and the expiry /
 * switch callbacks.
 */
class AppCtx(
    val api: EarnApi,
    val session: Session,
    val nav: NavHostController,
    val accountType: String,
    val onExpired: () -> Unit,
    val onSwitched: (String) -> Unit,
    val currentMode: AppMode = AppMode.ZERO_INVESTMENT,
    val setMode: (AppMode) -> Unit = {},
) {
    val isPublisher get() = accountType == "PUBLISHER"

    /**
     * Push a route on the stack (used for child screens reachable from tabs). A route the app
     * doesn't hold, such as "support/new", opens that path of the portal instead.
     */
    fun open(route: String) = try {
        nav.navigate(route)
    } catch (e: IllegalArgumentException) {
        openWeb("/" + route, "")
    }

    /** Open a path in the web reader screen. */
    fun openWeb(path: String, title: String) =
        nav.navigate("web?path=${android.net.Uri.encode(path)}&title=${android.net.Uri.encode(title)}")

    /**
     * Switch to a bottom tab. Home pops back to its existing entry, or resets
     * the whole graph to it; other tabs pop up to home saving its state and
     * restore their own saved state.
     */
    fun openTab(route: String) {
        // Re-selecting the tab already shown does nothing, so no duplicate entry is pushed.
        if (nav.currentDestination?.route == route) return
        if (route == "home") {
            // popBackStack returns false when home is not on the stack; only then is home
            // navigated to fresh.
            if (!nav.popBackStack("home", inclusive = false)) {
                nav.navigate("home") {
                    // Clears the whole back stack so home becomes its only entry.
                    popUpTo(nav.graph.id) { inclusive = true }
                    launchSingleTop = true
                }
            }
        } else {
            nav.navigate(route) {
                // Saving state while popping lets restoreState return a tab as it was left.
                popUpTo("home") { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
        }
    }
}
