/*
 * Draws the chat input placeholder as 14 sp text taken from the string table.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal class SupportChatPlaceholderText(
    private val t: Map<String, String>,
) {
    @Composable
    operator fun invoke() {
        // getValue throws NoSuchElementException if t has no "placeholder" entry, so the table
        // must supply one.
        Text(
            text = t.getValue("placeholder"),
            color = Color(0xFF64748B),
            fontSize = 14.sp,
        )
    }
}
