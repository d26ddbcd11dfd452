/*
 * Draws the show or hide password icon from a shared visibility flag.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PasswordVisibilityIcon(
    val showState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (showState.value) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
            contentDescription = if (showState.value) "Hide" else "Show"
        )
    }
}
