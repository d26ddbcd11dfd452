/*
 * Connects the privacy policy screen to navigation, returning to the previous destination on back.
 */
package `in`.galvivex.earn.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import `in`.galvivex.earn.ui.screens.PrivacyPolicyScreen

/** Privacy Policy; back pops the back stack. */
@Composable
internal fun PrivacyPolicyRoute(nav: NavHostController) {
    // remember(nav) keeps one callback instance until nav changes.
    PrivacyPolicyScreen(onBack = remember(nav) { { nav.popBackStack() } })
}
