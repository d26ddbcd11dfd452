/*
 * Draws one lead as a rounded card in a lazy list, taking the lead at the given index from the
 * shared list. Tapping the card runs a LeadOpenAction built from the app context and that lead.
 * The card shows the campaign logo, the customer name, the formatted submission time and a status
 * pill built from the lead's status and vendor stage. Text width is set by weights and fixed sizes
 * so rows line up.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import `in`.galvivex.earn.data.LeadItem
import `in`.galvivex.earn.data.formatDateTime
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900

internal class LeadItemContent(
    private val items: List<LeadItem>,
    private val ctx: AppCtx
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws; the caller's item count must
        // match this list.
        val item = items[index]
        // Keyed on ctx and item, so the click action is rebuilt only when either one changes, not
        // on every recomposition.
        val open = remember(ctx, item) { LeadOpenAction(ctx, item) }
        // Clip precedes background, border and clickable so all of them follow the 18dp corners;
        // the inner padding comes last so the whole card responds to taps.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(Color.White)
                .border(1.dp, Color(0xFFE8EDF2), RoundedCornerShape(18.dp))
                .clickable(onClick = open)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CampaignLogo(item.campaignLogo, item.campaign, 46.dp)
            // weight(1f) gives this column the width left after the 46dp logo and the 120dp pill,
            // so long names shrink the text rather than push the pill aside.
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(item.customerName, color = Slate900, fontWeight = FontWeight.SemiBold,
                    fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(2.dp))
                Text(formatDateTime(item.submittedAt), color = Slate500, fontSize = 11.5.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // A fixed 120dp width keeps the pills in one column across all rows, whatever the
            // status text.
            LeadStatusPill(item.status, item.vendorStage, Modifier.width(120.dp))
        }
    }
}
