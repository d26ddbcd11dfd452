/*
 * Draws one support ticket row in a lazy list. Each row is a full-width rounded dark surface that
 * shows the ticket's content and runs the ticket click handler when tapped.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import `in`.galvivex.earn.data.SupportTicketItem
import `in`.galvivex.earn.ui.AppCtx

internal class TicketItemContent(
    private val items: List<SupportTicketItem>,
    private val ctx: AppCtx
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here.
        val t = items[index]
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(ctx, t) { { SupportTicketClick(ctx = ctx, t = t) } }),
            shape = RoundedCornerShape(12.dp),
            color = Color(0xFF1E2126),
            content = { SupportTicketContent(t = t) }
        )
    }
}
