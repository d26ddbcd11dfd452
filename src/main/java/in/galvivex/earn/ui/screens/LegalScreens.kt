/*
 * Shows fixed legal texts as scrollable pages of headed sections. The three public screens each
 * hand a title and a list of heading-to-text pairs to one shared page layout, so the wording lives
 * only in those lists. LegalDialog chooses one of the three from a key and draws it full screen
 * over the current screen, and its close callback also serves as each page's back action.
 * openLegal only writes a key into caller-held state and draws nothing itself.
 */
package `in`.galvivex.earn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900

@Composable
private fun LegalPage(title: String, sections: List<Pair<String, String>>, onBack: () -> Unit) {
    // Routes the system back gesture to the same callback as the page's own back control, so both
    // leave the page the same way.
    BackHandler(onBack = onBack)
    Screen(title, onBack) {
        // The column scrolls because the texts can run past the screen; every section gets the
        // same padding and styles, so a new section needs only one more pair in the list.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp)) {
            sections.forEach { (heading, text) ->
                Text(heading, Modifier.padding(top = 14.dp), color = Slate900, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(text, Modifier.padding(top = 4.dp), color = Slate500, fontSize = 14.sp, lineHeight = 21.sp)
            }
        }
    }
}

@Composable
fun TermsScreen(onBack: () -> Unit) = LegalPage(
    "Terms & Conditions",
    listOf(
        "Your account" to "You register with your own mobile number, email and KYC documents, and keep your password to yourself.",
        "Referrals and leads" to "You earn on leads that the campaign's vendor approves. A rejected or reversed lead earns nothing.",
        "Payouts" to "Earnings are paid to your verified UPI account on the payout schedule you choose, above the minimum amount.",
        "Conduct" to "Misleading promotion, fake leads or self-referrals end the account and forfeit unpaid earnings.",
    ),
    onBack,
)

@Composable
fun PrivacyPolicyScreen(onBack: () -> Unit) = LegalPage(
    "Privacy Policy",
    listOf(
        "What we collect" to "Your name, mobile, email, KYC documents (Aadhaar and PAN, masked before upload), payout details and the leads you refer.",
        "Why" to "To verify your identity, track your leads and pay your earnings.",
        "Sharing" to "Lead details go to the campaign's vendor only to process that lead. We do not sell your data.",
        "Your choices" to "You can turn push notifications off in Settings and ask support to close your account.",
    ),
    onBack,
)

@Composable
fun PublisherTermsScreen(onBack: () -> Unit) = LegalPage(
    "Publisher Terms",
    listOf(
        "Publishing" to "As a publisher you promote campaigns with your own tracking links and earn per approved lead.",
        "Links" to "Use only the links the app gives you; traffic from bots or incentivised clicks is not paid.",
        "Payouts" to "Publisher earnings follow the payout schedule you picked at sign-up.",
    ),
    onBack,
)

/** Shows the legal page [key] through [state]'s dialog. */
internal fun openLegal(state: MutableState<String?>, key: String) {
    // This only writes the key; anything that reads [state] picks up the change when it next
    // recomposes.
    state.value = key
}

/** A legal page over the current screen, by its path: privacy, publisher terms or the terms. */
@Composable
internal fun LegalDialog(key: String, onClose: () -> Unit) {
    // Turning off the platform default width lets the dialog span the whole screen instead of a
    // narrow centred box.
    Dialog(onClose, DialogProperties(usePlatformDefaultWidth = false)) {
        // fillMaxSize on the surface makes the page cover the screen fully, so nothing behind it
        // shows through.
        Surface(Modifier.fillMaxSize()) {
            // Matching is by substring in this order, so a key that contains "privacy" shows the
            // privacy page even if it also contains "publisher". A key that contains neither,
            // including an empty one, falls back to the general terms.
            when {
                "privacy" in key -> PrivacyPolicyScreen(onClose)
                "publisher" in key -> PublisherTermsScreen(onClose)
                else -> TermsScreen(onClose)
            }
        }
    }
}
