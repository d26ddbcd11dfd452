/*
 * Shows a "Dismiss" text button that clears the shared selection by setting selectedNotification
 * to null.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import `in`.galvivex.earn.data.NotificationDto

internal class DismissButton(private val selectedNotification: MutableState<NotificationDto?>) {
  @Composable operator fun invoke() {
    // The click lambda is remembered without keys, so the same instance is reused across
    // recompositions.
    TextButton(onClick = remember { { selectedNotification.value = null } }) { Text(text = "Dismiss") }
  }
}
