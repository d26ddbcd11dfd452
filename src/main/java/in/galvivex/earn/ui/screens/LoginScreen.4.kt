package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.ui.IconBadge
import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.BrandSoft
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900

// SummaryCard is a row with a label, a value and an icon; MockRow is a
// bordered row with an icon badge and a label that can show an active tag.
@Composable
private fun SummaryCard(label: String, value: String, icon: ImageVector) {
    // Clip comes before background so the grey fill takes the rounded corners. Padding comes after
    // it, so the fill also covers the 10dp inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFF6F8FB))
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A weight of 1 takes all width the icon leaves free, which keeps the icon at the trailing
        // edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = Slate500, fontSize = 11.sp)
            Text(value, color = Slate900, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        // A null description marks the icon as decorative for accessibility.
        Icon(icon, null, tint = Brand, modifier = Modifier.size(28.dp))
    }
}

@Composable
private fun MockRow(icon: ImageVector, text: String, color: Color, bg: Color, highlight: Boolean = false) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, Color(0xFFEEF1F5), RoundedCornerShape(12.dp))
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The badge ring is turned off exactly when the row is highlighted, so an active row shows
        // its icon without the ring.
        IconBadge(icon = icon, color = color, bg = bg, size = 32.dp, iconSize = 18.dp, ring = !highlight)
        Column(Modifier.padding(start = 8.dp)) {
            Text(text, color = Slate900, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            if (highlight) {
                // The clip, background and padding order makes a 6dp-rounded pill whose soft fill
                // extends past the text by 6dp on each side.
                Text(
                    "Active",
                    modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(BrandSoft).padding(horizontal = 6.dp, vertical = 1.dp),
                    color = Brand, fontSize = 10.sp, fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
