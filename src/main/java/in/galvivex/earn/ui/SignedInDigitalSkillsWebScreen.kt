/*
 * Returns a navigation destination body that opens WebScreen on the courses path, titled Digital
 * Skills, with its flag false.
 */
package `in`.galvivex.earn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.galvivex.earn.ui.screens.WebScreen

internal fun SignedInDigitalSkillsWebScreen(ctx: AppCtx): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    WebScreen(ctx, "/courses", "Digital Skills", false)
}
