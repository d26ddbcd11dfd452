/*
 * Draws the "All Campaigns" row of a lazy list, which clears any chosen campaign when tapped.
 * Whether the row is selected comes only from the shared campaign id being null. Selection changes
 * the row's background, icon tint, text color and weight, and adds a check icon. Both state
 * holders belong to the caller, so a tap updates every reader of them.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.BrandSoft
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900

/**
 * Holds the caller's state objects rather than copies, so writes made here reach the dialog and
 * any list filtered by the selected id.
 */
internal class AllCampaignsItem(
    private val selectedCampaignIdState: MutableState<String?>,
    private val showCampaignDialogState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // No campaign picked means "All Campaigns" is the active choice
        val selected = selectedCampaignIdState.value == null
        // Clip comes before background and clickable so the highlight and the ripple both follow
        // the 12dp rounded shape; the inner padding comes after clickable so the touch area covers
        // the whole row.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (selected) BrandSoft else Color.Transparent)
                .clickable {
                    // Setting the id to null is what marks this row as selected; closing the
                    // dialog in the same tap makes choosing an option also dismiss the picker.
                    selectedCampaignIdState.value = null
                    showCampaignDialogState.value = false
                }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.Description, null, Modifier.size(19.dp), tint = if (selected) Brand else Slate500)
            Text("All Campaigns", modifier = Modifier.weight(1f).padding(start = 10.dp),
                color = if (selected) Brand else Slate900, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium, fontSize = 14.sp)
            // The check icon appears only when selected, so unselected rows keep the text's full
            // width.
            if (selected) Icon(Icons.Outlined.CheckCircle, null, Modifier.size(18.dp), tint = Brand)
        }
    }
}
