/*
 * Renders rows of two lazy campaign lists, each class holding its list and drawing the entry at
 * the index passed in. CampaignItemContent looks up a card and hands it, with a remembered open
 * action, to CampaignRow. CampaignFilterItemContent draws a pickable row whose look depends on a
 * caller-owned selected id. A tap writes that id and clears the caller's dialog flag, so the
 * picker closes once a campaign is chosen.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.CampaignCard
import `in`.galvivex.earn.data.CampaignFilterItem
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.theme.slate900

/** One campaign row of a campaign list; tapping it opens the campaign. */
internal class CampaignItemContent(
	private val items: List<CampaignCard>,
	private val ctx: AppCtx,
) {
	@Composable
	operator fun invoke(
		scope: LazyItemScope,
		i: Int,
	) {
		// The index must be within items; an index past the end throws IndexOutOfBoundsException.
		val card = items.get(i)
		// The click handler is remembered and recreated only when ctx or the card changes.
		val onClick = remember(ctx, card) { OpenCampaignAction(ctx, card) }
		CampaignRow(card, onClick)
	}
}

internal class CampaignFilterItemContent(
    private val items: List<CampaignFilterItem>,
    private val selectedCampaignId: MutableState<String?>,
    private val showCampaignDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val c = items[index]
        val selected = selectedCampaignId.value == c.id
        // Clip comes before background so the highlight has rounded corners, and clickable comes
        // before the inner padding so the whole padded area takes taps.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (selected) Color(0xFFECFDF5) else Color.Transparent)
                .clickable {
                    // Both states belong to the caller, so every row recomposes against the new id
                    // and the dialog closes on the same tap.
                    selectedCampaignId.value = c.id
                    showCampaignDialog.value = false
                }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Campaign logo
            CampaignLogo(c.logoUrl, c.name, 28.dp)
            // Weight 1f gives the name the width left after the logo and icon, so a long name is
            // cut with an ellipsis instead of pushing the check mark out.
            Text(
                c.name,
                color = if (selected) Color(0xFF065F46) else slate900,
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f).padding(start = 10.dp)
            )
            if (selected) {
                // The check mark has a null content description, so screen readers skip it.
                Icon(
                    Icons.Outlined.CheckCircle,
                    null,
                    tint = Color(0xFF10B981),
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    }
}
