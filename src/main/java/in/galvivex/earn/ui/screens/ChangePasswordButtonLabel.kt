/*
 * Shows the text for a password save button and reads a shared busy flag, so the label changes
 * while a save is running.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ChangePasswordButtonLabel(
    val busyState: MutableState<Boolean>
) {
    @Composable
    @Suppress("UnusedReceiverParameter")
    operator fun invoke(scope: RowScope) {
        Text(if (busyState.value) "Saving…" else "Save password")
    }
}
