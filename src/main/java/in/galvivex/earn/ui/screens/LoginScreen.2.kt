package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.ui.BrandWordmark
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.SoftButton
import `in`.galvivex.earn.ui.WaveBackground
import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.BrandSoft
import `in`.galvivex.earn.ui.theme.Slate500
import kotlinx.coroutines.launch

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
    // The page count is given as a lambda, so the pager always gets its page range from
    // SLIDES.size.
    val pager = rememberPagerState(pageCount = { SLIDES.size })
    // The scroll animation has to run in a coroutine, so it is launched in this composition-bound
    // scope. If the screen leaves composition, the scope is cancelled and any running scroll
    // stops.
    val scope = rememberCoroutineScope()

    WaveBackground {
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
                // Skip leads to the login flow (onLogin), the same as the soft button below it,
                // not to account creation.
                SoftButton(
                    text = "Skip",
                    onClick = onLogin,
                    height = 40.dp,
                )
            }

            // Brand wordmark.
            BrandWordmark(
                modifier = Modifier.fillMaxWidth(),
                size = 40.sp,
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
                // Draws one dot per slide. The selected dot is only 2.dp wider than the others (28
                // vs 26), so the Brand versus BrandSoft colour does most of the work of marking
                // it.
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

            // isLast is read from pager.currentPage, so the main button's label and action change
            // as the user swipes. For example, with 3 slides lastIndex is 2, so pages 0 and 1 show
            // "Next" and page 2 shows "Create free account".
            val isLast = pager.currentPage == SLIDES.lastIndex
            // The isLast check guards currentPage + 1, so the pager is never asked to scroll past
            // its last page. On the last page the button calls onCreate instead of scrolling.
            PillButton(
                text = if (isLast) "Create free account" else "Next",
                onClick = {
                    if (isLast) onCreate()
                    else scope.launch { pager.animateScrollToPage(pager.currentPage + 1) }
                },
            )

            SoftButton(
                text = "Login to existing account",
                onClick = onLogin,
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            )

            Text(
                text = "By continuing, you agree to our",
                color = Slate500,
                fontSize = 14.sp,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.Center,
            ) {
                // Only the two link texts are clickable; the " and " between them is not.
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
