/*
 * Renders the save-password button text, switching to a progress label while busy is true.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SetPasswordButtonLabel(busy: Boolean) {
    Text(if (busy) "Saving…" else "Save password")
}
