/*
 * Draws the bottom tab row: one equal-width cell per Tab, highlighted when its route equals the
 * current route, and tapping a cell passes its route to ctx.openTab. The caller decides which tabs
 * exist and when the row shows, and the row keeps no state of its own.
 */
package `in`.galvivex.earn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.ui.theme.brand
import `in`.galvivex.earn.ui.theme.brandSoft

@Composable
fun SignedInTabs(tabs: List<Tab>, current: String, ctx: AppCtx) {
  // weight(1f) on every cell shares the width equally, leaving SpaceAround no free space to
  // spread.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .padding(horizontal = 6.dp, vertical = 6.dp),
    horizontalArrangement = Arrangement.SpaceAround,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    for (t in tabs) {
      // Selection compares route strings, so every tab needs a distinct route.
      val selected = current == t.route
      // Clipping before background and clickable keeps both the highlight and the press ripple
      // inside the 16 dp rounded shape.
      Column(
        modifier = Modifier
          .weight(1f)
          .clip(RoundedCornerShape(16.dp))
          .background(if (selected) brandSoft else Color.Transparent)
          .clickable { ctx.openTab(t.route) }
          .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        // Icon and label share one colour rule: brand when selected, a fixed slate grey otherwise.
        // The label also serves as the icon's content description.
        Icon(
          t.icon,
          contentDescription = t.label,
          modifier = Modifier.size(22.dp),
          tint = if (selected) brand else Color(0xFF64748B),
        )
        Spacer(Modifier.height(3.dp))
        // A single unwrapped line keeps every cell the same height; a long label is clipped
        // instead.
        Text(
          t.label,
          color = if (selected) brand else Color(0xFF64748B),
          fontSize = 11.sp,
          fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
          softWrap = false,
          maxLines = 1,
        )
      }
    }
  }
}
