/*
 * Makes the same WebScreen call as SignedInDigitalSkillsWebScreen: the courses path, titled
 * Digital Skills, flag false; the entry goes unused.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.galvivex.earn.ui.screens.WebScreen

internal fun SignedInDigitalSkillsWebScreenAlt(ctx: AppCtx): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    WebScreen(ctx, "/courses", "Digital Skills", false)
}
