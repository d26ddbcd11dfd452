/*
 * Draws the summary and filter header of the leads list as one lazy-list item: four count tiles, a
 * status chip row, a start/end date pair with an optional reset, and a campaign selector with an
 * optional clear button. All filter values live in MutableState objects the caller owns. This code
 * only reads them to choose colours and labels, and writes them from click handlers. Compose then
 * recomposes the item with the new values. Date picking and the campaign dialog are not shown
 * here: a tap hands off to the showDatePicker callback or sets showCampaignDialogState.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.CampaignFilterItem
import `in`.galvivex.earn.data.LeadsResponse
import `in`.galvivex.earn.ui.theme.Success
import `in`.galvivex.earn.ui.theme.amber
import `in`.galvivex.earn.ui.theme.amberSoft
import `in`.galvivex.earn.ui.theme.brand
import `in`.galvivex.earn.ui.theme.brandSoft
import `in`.galvivex.earn.ui.theme.rose
import `in`.galvivex.earn.ui.theme.slate500
import `in`.galvivex.earn.ui.theme.slate900

/**
 * Declared as an extension on LazyItemScope, so it can only be called inside a lazy list's item
 * block. The caller supplies defaultFromDate and defaultToDate, and they decide when the reset
 * button appears. selectedCampaign is passed alongside selectedCampaignIdState. The campaign label
 * follows selectedCampaign, not the id, so it changes only when the caller passes a new
 * selectedCampaign.
 */
@Composable
internal fun LazyItemScope.LeadsScreenItem(
        response: LeadsResponse,
        filterState: MutableState<String?>,
        showDatePicker: (String, (String) -> Unit) -> Unit,
        defaultFromDate: String,
        defaultToDate: String,
        fromDateState: MutableState<String>,
        toDateState: MutableState<String>,
        selectedCampaign: CampaignFilterItem?,
        campaignSearchQueryState: MutableState<String>,
        showCampaignDialogState: MutableState<Boolean>,
        selectedCampaignIdState: MutableState<String?>,
) {
    // Every tile gets weight(1f), so the four tiles split the row width equally whatever their
    // text length.
    Row(
            modifier = Modifier.padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
    ) {
        // Each count is turned into text with toString, so a total of 12 shows as "12". CountTile
        // receives only strings, an icon and colours, never the response itself.
        CountTile(
                value = response.counts.total.toString(),
                label = "Total",
                icon = Icons.Outlined.Description,
                color = brand,
                bg = brandSoft,
                modifier = Modifier.weight(1f),
        )
        CountTile(
                value = response.counts.pending.toString(),
                label = "Pending",
                icon = Icons.Outlined.Schedule,
                color = amber,
                bg = amberSoft,
                modifier = Modifier.weight(1f),
        )
        CountTile(
                value = response.counts.approved.toString(),
                label = "Approved",
                icon = Icons.Outlined.CheckCircle,
                color = Color(0xFF16A34A),
                bg = Color(0xFFDCFCE7),
                modifier = Modifier.weight(1f),
        )
        CountTile(
                value = response.counts.rejected.toString(),
                label = "Rejected",
                icon = Icons.Outlined.Cancel,
                color = rose,
                bg = Color(0xFFFEE2E2),
                modifier = Modifier.weight(1f),
        )
    }

    Row(
            modifier = Modifier.padding(top = 12.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
    ) {
        // The "All" chip carries null while the others carry lowercase status strings, so choosing
        // All clears filterState rather than storing a word. A chip is highlighted by plain
        // equality. With filterState "approved" only the Approved chip is filled, and a value
        // outside these four highlights no chip.
        listOf(null to "All", "pending" to "Pending", "approved" to "Approved", "rejected" to "Rejected")
                .forEach { (value, label) ->
                    val selected = filterState.value == value
                    Box(
                            modifier =
                                    Modifier.weight(1f)
                                            .height(42.dp)
                                            .clip(RoundedCornerShape(12.dp))
                                            .background(if (selected) brand else Color.White)
                                            .border(1.dp, if (selected) brand else Color(0xFFE2E8F0), RoundedCornerShape(12.dp))
                                            .clickable {
                                                // Tapping the chip that is already selected writes
                                                // the same value again. It does not toggle back to
                                                // All, and the only way to clear the filter is to
                                                // tap the All chip.
                                                filterState.value = value
                                            },
                            contentAlignment = Alignment.Center,
                    ) {
                        Text(label, color = if (selected) Color.White else slate500, fontSize = 13.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium, maxLines = 1)
                    }
                }
    }

    Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
    ) {
        // Start-date field. The whole bordered row is the click target, not just the icon or text.
        Row(
                modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color.White)
                        .border(1.dp, Color(0xFFE2E8F0), RoundedCornerShape(14.dp))
                        .clickable {
                            // Passes the current start value to the picker as its starting point,
                            // along with a callback that stores the picked string in
                            // fromDateState. Storing the value makes this row and the reset check
                            // recompose.
                            showDatePicker(fromDateState.value) { fromDateState.value = it }
                        }
                        .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
        ) {
            Icon(Icons.Outlined.CalendarMonth, contentDescription = null, modifier = Modifier.size(18.dp), tint = brand)
            Spacer(Modifier.width(6.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("Start Date", color = slate500, fontSize = 10.sp, fontWeight = FontWeight.Medium)
                // Shows the stored string through formatDisplayDate rather than raw. maxLines 1
                // with an ellipsis keeps long output from growing the fixed 48dp height.
                Text(
                    formatDisplayDate(fromDateState.value),
                    color = slate900,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // End-date field, built the same way as the start field but bound to toDateState.
        Row(
                modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color.White)
                        .border(1.dp, Color(0xFFE2E8F0), RoundedCornerShape(14.dp))
                        .clickable {
                            // The end-date callback writes only toDateState. Nothing here compares
                            // it with the start date.
                            showDatePicker(toDateState.value) { toDateState.value = it }
                        }
                        .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
        ) {
            Icon(Icons.Outlined.CalendarMonth, contentDescription = null, modifier = Modifier.size(18.dp), tint = brand)
            Spacer(Modifier.width(6.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("End Date", color = slate500, fontSize = 10.sp, fontWeight = FontWeight.Medium)
                Text(
                    formatDisplayDate(toDateState.value),
                    color = slate900,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The reset button appears when either date differs from its default. For example,
        // changing only the end date still shows it. Once both equal the defaults again, the
        // button leaves the composition and the two pickers share the freed width through their
        // weights.
        if (fromDateState.value != defaultFromDate || toDateState.value != defaultToDate) {
            Box(
                    modifier = Modifier
                            .size(48.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(Color.White)
                            .border(1.dp, Color(0xFFE2E8F0), RoundedCornerShape(14.dp))
                            .clickable {
                                // Both dates are reset together in one click, so the check above
                                // becomes false and the button disappears.
                                fromDateState.value = defaultFromDate
                                toDateState.value = defaultToDate
                            },
                    contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Outlined.Close, contentDescription = "Reset dates", modifier = Modifier.size(20.dp), tint = rose)
            }
        }
    }

    // Campaign Selection Row
    Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
    ) {
        // A selected campaign turns this row green in its fill, border, icon, text and chevron.
        // With no selection it keeps the neutral white and grey look.
        Row(
                modifier =
                        Modifier.weight(1f)
                                .height(46.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(if (selectedCampaign != null) Color(0xFFECFDF5) else Color.White)
                                .border(1.dp, if (selectedCampaign != null) Color(0xFF10B981) else Color(0xFFE2E8F0), RoundedCornerShape(14.dp))
                                .clickable {
                                                  // Empties the search query before raising the dialog
                                                  // flag, so the dialog opens with a blank search
                                                  // instead of the last query typed.
                                                  campaignSearchQueryState.value = ""
                                                  showCampaignDialogState.value = true
                                          }
                                .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
        ) {
            // The logo is drawn only when a campaign is selected and its logoUrl is non-null.
            // Otherwise the generic document icon shows, tinted Success or brand depending on
            // whether a campaign is selected. The smart cast on selectedCampaign works because it
            // is a function parameter and cannot change between the check and the use.
            if (selectedCampaign?.logoUrl != null) {
                CampaignLogo(selectedCampaign.logoUrl, selectedCampaign.name, size = 24.dp)
            } else {
                Icon(Icons.Outlined.Description, contentDescription = null, modifier = Modifier.size(19.dp), tint = if (selectedCampaign != null) Success else brand)
            }
            // With no campaign the label reads "Filter by Campaign: All". With one it reads
            // "Campaign: " followed by its name, cut with an ellipsis when too long.
            Text(
                    text = selectedCampaign?.let { "Campaign: ${it.name}" } ?: "Filter by Campaign: All",
                    modifier = Modifier.weight(1f).padding(horizontal = 10.dp),
                    color = if (selectedCampaign != null) Color(0xFF065F46) else slate900,
                    fontSize = 13.5.sp,
                    fontWeight = if (selectedCampaign != null) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
            )
            Icon(Icons.Outlined.ChevronRight, contentDescription = null, modifier = Modifier.size(18.dp), tint = if (selectedCampaign != null) Success else slate500)
        }

        // The clear button exists only while a campaign is selected. Its 46dp size matches the
        // selector row's height.
        if (selectedCampaign != null) {
            // Clearing writes null to the id state and nothing else. The search query and dialog
            // flag are left as they are.
            Box(
                    modifier =
                            Modifier.size(46.dp)
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(Color.White)
                                    .border(1.dp, Color(0xFFE2E8F0), RoundedCornerShape(14.dp))
                                    .clickable { selectedCampaignIdState.value = null },
                    contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.Close, contentDescription = "Clear filter", modifier = Modifier.size(20.dp), tint = rose)
            }
        }
    }
}
