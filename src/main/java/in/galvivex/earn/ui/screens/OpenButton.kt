/*
 * Draws a rounded, brand-coloured button for one notification. A click computes the item's
 * destination, clears the shared selection and then opens that destination through ctx. The
 * button's content is a DestinationLabel for the same item, invoked with the button's RowScope.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import `in`.galvivex.earn.data.NotificationDto
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.theme.brand

internal class OpenButton(private val item: NotificationDto, private val ctx: AppCtx, private val selectedNotification: MutableState<NotificationDto?>) {
  @Composable operator fun invoke() {
    Button(
      onClick = remember(item, ctx) {
        {
          val destination = destinationForNotification(item)
          // Clearing the selection before navigating leaves no notification selected once ctx.open
          // runs.
          selectedNotification.value = null
          ctx.open(destination)
        }
      },
      shape = RoundedCornerShape(10.dp),
      colors = ButtonDefaults.buttonColors(containerColor = brand),
      content = { remember(item) { DestinationLabel(item) }(this) },
    )
  }
}
