/*
 * Draws the onboarding screen: a fixed list of slides feeds a horizontal pager, and each page
 * shows a HeroCard with its text above a phone mock built for that slide's Mock value. One
 * remembered pager state drives three things together: the page shown, which indicator dot is
 * wide, and whether the main button reads "Next" or "Create free account". "Next" scrolls the
 * pager inside a coroutine from the screen's own scope, and on the last page the same button calls
 * onCreate. Skip and the login button both call onLogin, and the two legal links call onTerms and
 * onPrivacy; the screen keeps no other state.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.ui.BrandWordmark
import `in`.galvivex.earn.ui.IconBadge
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.SoftButton
import `in`.galvivex.earn.ui.WaveBackground
import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.BrandSoft
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900
import `in`.galvivex.earn.ui.theme.brand
import `in`.galvivex.earn.ui.theme.brandSoft
import `in`.galvivex.earn.ui.theme.slate900
import kotlinx.coroutines.launch

/**
 * The order of the list is the order of the pages, and its size sets both the page count and the
 * number of dots, so adding an entry adds a page and a dot with no other change. The last entry is
 * the one whose button creates the account. HeroCard reads tag, title, green, text and mock from
 * each entry.
 */
internal val SLIDES = listOf(
    Slide("Way 1", "Refer & Earn", "on every lead", "Share Demat, credit card, bank account and insurance links. Get paid for every approved lead.", Mock.REFER),
    Slide("Way 2", "Learn Digital Skills", "and earn more", "Video courses and live classes on marketing, design and selling online. Learn a skill that pays.", Mock.LEARN),
    Slide("Way 3", "Refer Skills", "earn affiliate income", "Share any course with your affiliate link. Earn a commission every time someone joins through you.", Mock.AFFILIATE),
)

/**
 * Used only for the IDE preview; it wraps the real screen in EarnPreviewFrame.
 */
@Preview(showBackground = true)
@Composable
fun WelcomeScreenPreview() {
    // The empty lambdas make every tap do nothing in the preview.
    EarnPreviewFrame { WelcomeScreen(onCreate = {}, onLogin = {}, onTerms = {}, onPrivacy = {}) }
}

// ────────────────────────────────────────────────────────────────────────────
// Welcome — pager of onboarding slides + Create / Login CTAs.
// ────────────────────────────────────────────────────────────────────────────

/**
 * Welcome screen — wave backdrop, swipeable hero slides, "Create free account"
 * primary CTA and "Login to existing account" soft CTA.
 */
@Composable
fun WelcomeScreen(
    onCreate: () -> Unit,
    onLogin: () -> Unit,
    onTerms: () -> Unit,
    onPrivacy: () -> Unit,
) {
    // The page count is a lambda reading SLIDES.size, so it follows the list. currentPage is read
    // below during composition, so a swipe recomposes both the dots and the button label.
    val pager = rememberPagerState(pageCount = { SLIDES.size })
    // onClick is not a suspending function, so the page scroll is launched in this scope; the
    // scope belongs to this composition and ends when the screen leaves it.
    val scope = rememberCoroutineScope()

    WaveBackground {
        // navigationBarsPadding keeps the bottom buttons clear of the system navigation bar. The
        // pager's weight(1f) gives it whatever height the fixed rows above and below leave over.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Top-right Skip.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // Skip leads to login, not to account creation, and does the same thing as the
                // "Login to existing account" button.
                SoftButton(
                    text = "Skip",
                    onClick = onLogin,
                    height = 40.dp,
                )
            }

            // Brand wordmark.
            BrandWordmark(
                modifier = Modifier.fillMaxWidth(),
                fontSize = 40.sp,
            )
            // Hero pager — fills the space between the brand wordmark and the
            // page indicator below.
            HorizontalPager(
                state = pager,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(top = 12.dp),
                pageContent = { page -> HeroCard(SLIDES[page]) },
            )
            // Page dots — right under the hero card.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
                horizontalArrangement = Arrangement.Center,
            ) {
                // Draws one dot per slide. The dot for the current page is 28 dp wide and drawn in
                // Brand; the others are 26 dp wide and drawn in BrandSoft. For example, on page
                // index 1 of 3, only the middle dot is the wide Brand one.
                repeat(SLIDES.size) { idx ->
                    val selected = idx == pager.currentPage
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 4.dp)
                            .width(if (selected) 28.dp else 26.dp)
                            .height(12.dp)
                            .clip(RoundedCornerShape(50))
                            .background(if (selected) Brand else BrandSoft),
                    )
                }
            }

            // isLast is recomputed on each recomposition. With three slides lastIndex is 2, so
            // pages 0 and 1 show "Next" and page 2 shows "Create free account".
            val isLast = pager.currentPage == SLIDES.lastIndex
            PillButton(
                text = if (isLast) "Create free account" else "Next",
                onClick = {
                    if (isLast) onCreate()
                    else scope.launch { scrollToNextPage(pager) }
                },
            )

            SoftButton(
                text = "Login to existing account",
                onClick = onLogin,
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            )

            // The parent Column aligns its children to the start, so this text needs both
            // fillMaxWidth and TextAlign.Center to appear centred.
            Text(
                text = "By continuing, you agree to our",
                color = Slate500,
                fontSize = 14.sp,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
            )
            // The two links and the " and " between them share one centred row. Only the link
            // texts are clickable; the joining word is not.
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.Center,
            ) {
                // clickable is set on this Text alone, so taps anywhere else in the row do
                // nothing.
                Text(
                    text = "Terms & Conditions",
                    color = Brand,
                    fontSize = 14.sp,
                    textDecoration = androidx.compose.ui.text.style.TextDecoration.Underline,
                    modifier = Modifier.clickable(onClick = onTerms),
                )
                Text(" and ", color = Slate500, fontSize = 14.sp)
                Text(
                    text = "Privacy Policy",
                    color = Brand,
                    fontSize = 14.sp,
                    textDecoration = androidx.compose.ui.text.style.TextDecoration.Underline,
                    modifier = Modifier.clickable(onClick = onPrivacy),
                )
            }
        }
    }
}

/** One onboarding slide: its tag, title, highlighted line and text above the phone mock. */
@Composable
private fun HeroCard(slide: Slide) {
    // fillMaxSize fills the pager page. The texts take their natural height, and the phone mock's
    // weight(1f) takes the height that is left.
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {
        Text(
            slide.tag,
            Modifier.clip(RoundedCornerShape(50)).background(BrandSoft).padding(horizontal = 10.dp, vertical = 3.dp),
            color = Brand, fontSize = 12.sp, fontWeight = FontWeight.Bold,
        )
        Text(slide.title, Modifier.padding(top = 8.dp), color = Slate900, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(slide.green, color = Brand, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
        Text(slide.text, Modifier.padding(top = 6.dp, bottom = 12.dp), color = Slate500, fontSize = 15.sp, lineHeight = 21.sp)
        // Because of this weight, a longer slide text leaves less height for the mock.
        // PhoneIllustration then caps that height at 300 dp.
        PhoneIllustration(slide.mock, Modifier.weight(1f))
    }
}

@Composable
private fun PhoneIllustration(mock: Mock, modifier: Modifier = Modifier) {
    // heightIn(max = 300.dp) caps the area even when the pager page is taller. contentAlignment
    // centres the glow and the phone, while the corner badge and trend icon override it with their
    // own align.
    Box(modifier = modifier.fillMaxWidth().heightIn(max = 300.dp), contentAlignment = Alignment.Center) {
        // The phone's width stays fixed while its height follows the box, so a shorter box gives a
        // squatter phone.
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
            // Each Mock value picks the rows drawn in the phone. The lower-case brand and slate900
            // used here are the same values as Brand and Slate900, just under other names.
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                when (mock) {
                    // On the refer mock every row is drawn highlighted, so each one carries an
                    // "Active" tag.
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
                        // This mock opens with a summary card and ends with a row drawn as a white
                        // icon on a brand fill. The rows above it use a brand icon on a soft fill.
                        SummaryCard("Digital Skills", "Learn at your pace", Icons.Outlined.School)
                        MockRow(Icons.Outlined.PlayCircle, "Video Courses", brand, brandSoft)
                        MockRow(Icons.Outlined.Videocam, "Live Classes", brand, brandSoft)
                        MockRow(Icons.Outlined.WorkspacePremium, "Certificate", Color.White, brand)
                    }
                    Mock.AFFILIATE -> {
                        // This mock uses the same layout as the learn one, with its own labels and
                        // icons.
                        SummaryCard("Affiliate income", "Grows every month", Icons.Outlined.BarChart)
                        MockRow(Icons.Outlined.Link, "Share Course Link", brand, brandSoft)
                        MockRow(Icons.Outlined.Groups, "Friend Joins", brand, brandSoft)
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
            // The corner badge is placed at the top end, shifted 12 dp inward and 10 dp down, so
            // it sits over the phone's corner.
            Icon(Icons.Outlined.CurrencyRupee, null, Modifier.size(30.dp), tint = Color.White)
        }
        // The trend icon is placed at the bottom end, shifted 16 dp left and 40 dp up from that
        // corner.
        Icon(
            Icons.AutoMirrored.Outlined.TrendingUp,
            contentDescription = null,
            tint = brand,
            modifier = Modifier.align(Alignment.BottomEnd).offset((-16).dp, (-40).dp).size(44.dp),
        )
    }
}

// SummaryCard is a row with a label, a value and an icon; MockRow is a
// bordered row with an icon badge and a label that can show an active tag.
@Composable
private fun SummaryCard(label: String, value: String, icon: ImageVector) {
    // The label and value column takes weight(1f), which pushes the icon to the far end of the row
    // however short the texts are.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFF6F8FB))
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = Slate500, fontSize = 11.sp)
            Text(value, color = Slate900, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Icon(icon, null, tint = Brand, modifier = Modifier.size(28.dp))
    }
}

@Composable
private fun MockRow(icon: ImageVector, text: String, color: Color, bg: Color, highlight: Boolean = false) {
    // The row is clipped and bordered with the same 12 dp rounded shape, so the border follows the
    // clipped corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, Color(0xFFEEF1F5), RoundedCornerShape(12.dp))
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ring is passed as the opposite of highlight, so highlighted rows get no ring and plain
        // rows do.
        IconBadge(icon = icon, color = color, bg = bg, size = 32.dp, iconSize = 18.dp, ring = !highlight)
        Column(Modifier.padding(start = 8.dp)) {
            Text(text, color = Slate900, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            // The small "Active" tag appears under the label only when highlight is true; by
            // default highlight is false, so most callers get a plain row.
            if (highlight) {
                Text(
                    "Active",
                    modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(BrandSoft).padding(horizontal = 6.dp, vertical = 1.dp),
                    color = Brand, fontSize = 10.sp, fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
