package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ShowChart
import androidx.compose.material.icons.automirrored.outlined.TrendingUp
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.CurrencyRupee
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.School
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.ui.theme.brand
import `in`.galvivex.earn.ui.theme.brandSoft
import `in`.galvivex.earn.ui.theme.slate900

/**
 * Box children paint in declaration order: the glow sits behind the tilted phone, and the badge
 * and arrow draw over it.
 */
@Composable
private fun PhoneIllustration(mock: Mock, modifier: Modifier = Modifier) {
    // The 300dp cap bounds the height that fillMaxHeight fills below, so the phone and glow stop
    // at 300dp even when the parent offers unbounded or larger height.
    Box(modifier = modifier.fillMaxWidth().heightIn(max = 300.dp), contentAlignment = Alignment.Center) {
        // Width is fixed while height follows the box, so the phone's proportions change with the
        // available height. A full 300dp box gives a 200 by 300 frame, and the glow is a 270dp
        // circle.
        val phoneWidth = 200.dp
        // Ambient backdrop glow
        Box(
            modifier = Modifier
                .fillMaxHeight(0.9f)
                .aspectRatio(1f)
                .clip(CircleShape)
                .background(brandSoft.copy(alpha = 0.7f)),
        )
        // Phone frame
        Surface(
            modifier = Modifier
                .width(phoneWidth)
                .fillMaxHeight()
                .rotate(-4f),
            shape = RoundedCornerShape(30.dp),
            color = Color.White,
            shadowElevation = 10.dp,
            border = BorderStroke(6.dp, brand),
        ) {
            // The padding keeps the rows clear of the 6dp border and the 30dp rounded corners.
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each Mock value picks the phone's content, and a new value needs its own branch
                // here.
                when (mock) {
                    Mock.REFER -> {
                        Text(
                            text = "Refer & Earn",
                            color = slate900,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        MockRow(Icons.AutoMirrored.Outlined.ShowChart, "Demat Account", brand, brandSoft, true)
                        MockRow(Icons.Outlined.CreditCard, "Credit Card", brand, brandSoft, true)
                        MockRow(Icons.Outlined.AccountBalance, "Bank Account", brand, brandSoft, true)
                        MockRow(Icons.Outlined.VerifiedUser, "Insurance", brand, brandSoft, true)
                    }
                    Mock.LEARN -> {
                        SummaryCard("Digital Skills", "Learn at your pace", Icons.Outlined.School)
                        MockRow(Icons.Outlined.PlayCircle, "Video Courses", brand, brandSoft)
                        MockRow(Icons.Outlined.Videocam, "Live Classes", brand, brandSoft)
                        // The last row passes the two colours in swapped order from the rows
                        // above, which sets it apart.
                        MockRow(Icons.Outlined.WorkspacePremium, "Certificate", Color.White, brand)
                    }
                    Mock.AFFILIATE -> {
                        SummaryCard("Affiliate income", "Grows every month", Icons.Outlined.BarChart)
                        MockRow(Icons.Outlined.Link, "Share Course Link", brand, brandSoft)
                        MockRow(Icons.Outlined.Groups, "Friend Joins", brand, brandSoft)
                        // The last row swaps the colour pair here too, matching LEARN.
                        MockRow(Icons.Outlined.CurrencyRupee, "Earn Commission", Color.White, brand)
                    }
                }
            }
        }
        // Corner badge
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset((-12).dp, 10.dp)
                .size(56.dp)
                .clip(CircleShape)
                .background(slate900),
            contentAlignment = Alignment.Center,
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it. The arrow below does the same.
            Icon(Icons.Outlined.CurrencyRupee, null, Modifier.size(30.dp), tint = Color.White)
        }
        // The negative offsets pull the arrow inward from the bottom-end corner so it overlaps the
        // phone.
        Icon(
            Icons.AutoMirrored.Outlined.TrendingUp,
            contentDescription = null,
            tint = brand,
            modifier = Modifier.align(Alignment.BottomEnd).offset((-16).dp, (-40).dp).size(44.dp),
        )
    }
}
