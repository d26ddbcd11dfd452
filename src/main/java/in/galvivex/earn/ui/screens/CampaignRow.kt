package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.CampaignCard
import `in`.galvivex.earn.data.formatInr
import `in`.galvivex.earn.ui.EarnCard
import `in`.galvivex.earn.ui.StatusChip
import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900

/** One campaign in a list: logo, name, vendor, payout per lead and this account's application state. */
@Composable
fun CampaignRow(card: CampaignCard, onClick: () -> Unit) {
    EarnCard(Modifier.fillMaxWidth().padding(bottom = 10.dp).clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CampaignLogo(card.logoUrl, card.name)
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(card.name, color = Slate900, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(card.vendorName + (card.category?.let { " · $it" } ?: ""), color = Slate500, fontSize = 13.sp, maxLines = 1)
                card.applicationStatus?.let { Row(Modifier.padding(top = 4.dp)) { StatusChip(it) } }
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(formatInr(card.payoutPaise), color = Brand, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text("per lead", color = Slate500, fontSize = 11.sp)
            }
        }
    }
}
