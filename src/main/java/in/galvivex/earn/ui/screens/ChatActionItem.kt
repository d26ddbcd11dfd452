/*
 * Draws one chat action as a tappable outlined row, chosen by index from a list fixed at
 * construction, so an instance can serve as the item content of a lazy list. Each call reads the
 * action at index i, builds the bordered box, and wires its click to a handler built from the
 * store and that action.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.ChatAction

internal class ChatActionItem(
    private val items: List<ChatAction>,
    private val store: ChatStore,
) {
    /**
     * The click handler is remembered with store and action as keys, so recomposition reuses it
     * and builds a new one only when either of them changes.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items; an out-of-range value throws
        // IndexOutOfBoundsException during composition.
        val action = items[i]
        // Compact outlined action button; tapping it hands the action to the store.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth(0.85f)
                    .clip(RoundedCornerShape(10.dp))
                    .border(1.dp, ChatAccent, RoundedCornerShape(10.dp))
                    .clickable(onClick = remember(store, action) { ChatActionClick(store, action) })
                    .padding(horizontal = 12.dp, vertical = 9.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The label is shown as given, with no translation lookup.
            Text(
                text = action.label,
                color = Color(0xFFFF9A40),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
