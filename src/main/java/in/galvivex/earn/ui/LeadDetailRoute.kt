package `in`.galvivex.earn.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import `in`.galvivex.earn.ui.screens.LeadDetailScreen

/** Lead detail; the lead id comes from the "id" navigation argument, which must be present. */
@Composable
internal fun LeadDetailRoute(ctx: AppCtx, entry: NavBackStackEntry) {
    // Throws NullPointerException when the entry has no arguments or no "id" string.
    val id = entry.arguments?.getString("id")!!
    LeadDetailScreen(ctx, id)
}
