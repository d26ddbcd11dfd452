/*
 * Shows a campaign's link performance as a heading over one row of four tiles for click, lead,
 * approved and rejected counts. Values come straight from the CampaignStats given to the
 * constructor and are read on each composition, so the row keeps no state of its own.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AdsClick
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.CampaignStats
import `in`.galvivex.earn.ui.theme.amber
import `in`.galvivex.earn.ui.theme.amberSoft
import `in`.galvivex.earn.ui.theme.blue
import `in`.galvivex.earn.ui.theme.blueSoft
import `in`.galvivex.earn.ui.theme.brand
import `in`.galvivex.earn.ui.theme.brandSoft
import `in`.galvivex.earn.ui.theme.rose
import `in`.galvivex.earn.ui.theme.roseSoft
import `in`.galvivex.earn.ui.theme.slate900

internal class CampaignDetailStatsRow(private val stats: CampaignStats) {
    @Composable
    operator fun invoke() {
        Text("LINK PERFORMANCE", color = slate900, fontSize = 16.sp,
            fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
        // Every tile gets weight 1f, so the four split the row width equally after the three 8dp
        // gaps; top alignment keeps tiles of different heights level.
        Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            // Counts use plain toString, so 1500 clicks show as 1500 with no grouping or
            // shortening.
            PerfTile(stats.clicks.toString(), "Total Clicks", Icons.Outlined.AdsClick,
                blue, blueSoft, Modifier.weight(1f))
            PerfTile(stats.leads.toString(), "Leads", Icons.Outlined.Groups,
                brand, brandSoft, Modifier.weight(1f))
            PerfTile(stats.approved.toString(), "Approved", Icons.Outlined.CheckCircle,
                amber, amberSoft, Modifier.weight(1f))
            // Only this tile overrides valueColor, so the rejected count is drawn in rose while
            // the others keep PerfTile's default.
            PerfTile(stats.rejected.toString(), "Rejected", Icons.Outlined.Cancel,
                rose, roseSoft, Modifier.weight(1f), valueColor = rose)
        }
    }
}
