/*
 * Draws the 20 dp send arrow, tinted to show whether sending is allowed; canSend is fixed when the
 * instance is created.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SupportChatSendIcon(
    private val canSend: Boolean,
) {
    @Composable
    operator fun invoke() {
        // The tint is white when canSend is true and otherwise the same muted color as the
        // placeholder; the icon has no click handling, so its container must supply any action.
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Send,
            contentDescription = "Send",
            modifier = Modifier.size(20.dp),
            tint = if (canSend) Color.White else Color(0xFF64748B),
        )
    }
}
