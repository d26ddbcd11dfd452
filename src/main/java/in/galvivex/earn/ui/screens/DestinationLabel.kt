/*
 * Renders a notification's button label as bold white text, chosen from the destination that
 * destinationForNotification computes for the item.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import `in`.galvivex.earn.data.NotificationDto

internal class DestinationLabel(private val item: NotificationDto) {
  @Composable operator fun invoke(rowScope: RowScope) {
    // A destination such as "ticket/42" shows "Open ticket"; any other value, empty included,
    // shows "Open Offer".
    Text(text = if (destinationForNotification(item).startsWith("ticket/")) "Open ticket" else "Open Offer", fontWeight = FontWeight.Bold, color = Color.White)
  }
}
