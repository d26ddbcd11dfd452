package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

/**
 * The "Way" labels are numbered by hand, so reordering or inserting a slide means renumbering
 * them.
 */
val SLIDES = listOf(
    Slide("Way 1", "Refer & Earn", "on every lead", "Share Demat, credit card, bank account and insurance links. Get paid for every approved lead.", Mock.REFER),
    Slide("Way 2", "Learn Digital Skills", "and earn more", "Video courses and live classes on marketing, design and selling online. Learn a skill that pays.", Mock.LEARN),
    Slide("Way 3", "Refer Skills", "earn affiliate income", "Share any course with your affiliate link. Earn a commission every time someone joins through you.", Mock.AFFILIATE),
)

@Preview(showBackground = true)
@Composable
fun LoginScreenPreview() {
    // The empty onLogin lambda makes login taps do nothing in the preview.
    EarnPreviewFrame { LoginScreen(onLogin = {}) }
}
