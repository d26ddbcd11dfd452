/*
 * Screens of the settings area, built on Screen and the shared card and row parts. SettingsScreen
 * and ProfileScreen both load the signed-in agent through rememberLoad with the same "me" key and
 * fetchMe. ReferralScreen loads its data under "referral" and draws it once loaded. Taps go
 * through ctx.open for in-app routes or ctx.openWeb for web pages with a title. SettingsScreen
 * also reads the shared Updates object to offer an update or show its status, and it logs out in a
 * coroutine tied to its own composition. PoliciesScreen only frames PoliciesMenu.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Logout
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Photo
import androidx.compose.material.icons.outlined.Policy
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.data.formatDate
import `in`.galvivex.earn.data.formatInr
import `in`.galvivex.earn.data.prettyStatus
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.EarnCard
import `in`.galvivex.earn.ui.IconBadge
import `in`.galvivex.earn.ui.LoadedContent
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.SoftButton
import `in`.galvivex.earn.ui.StatusChip
import `in`.galvivex.earn.ui.Updates
import `in`.galvivex.earn.ui.rememberLoad
import `in`.galvivex.earn.ui.theme.Rose
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900
import `in`.galvivex.earn.ui.theme.brand
import `in`.galvivex.earn.ui.theme.brandSoft
import kotlinx.coroutines.launch

/** The "More" tab: the profile card, every settings row, switching account, policies, logout. */
@Composable
fun SettingsScreen(ctx: AppCtx) {
    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when SettingsScreen leaves the
    // composition, so a logout still running at that moment stops with it.
    val scope = rememberCoroutineScope()
    // This uses the same key and loader as ProfileScreen. Both screens therefore describe the same
    // agent data.
    val me = rememberLoad(ctx.onExpired, key = "me") { apiCall { fetchMe(ctx) } }
    Screen("More") {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            // The profile card appears only once the data holds an agent. This screen has no
            // LoadedContent around it, so while loading or after a failure the menu rows below
            // still show, just without the card.
            me.data?.agent?.let { a ->
                EarnCard(Modifier.fillMaxWidth().clickable { ctx.open("profile") }) {
                    Text(a.name, color = Slate900, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    // listOfNotNull drops a null agentCode or a null label result, so only the
                    // parts that exist are joined with " · ". For example, code "A12" with a null
                    // label shows just "A12", with no dangling separator.
                    Text(listOfNotNull(a.agentCode, label(a.accountType)).joinToString(" · "), color = Slate500, fontSize = 13.sp)
                }
            }
            // The button only sets Updates.showDialog to true. This screen raises the flag but
            // does not draw the dialog itself.
            Updates.available?.let { v -> Button({ Updates.showDialog = true }, Modifier.fillMaxWidth().padding(top = 10.dp)) { UpdateButtonText(v) } }
            // The status notice is shown only when no update is available, so the update button
            // and the notice never appear together.
            if (Updates.available == null) Updates.status?.let { Column(Modifier.padding(top = 10.dp)) { Notice(it) } }
            SettingsContent(ctx, context, scope)
            HorizontalDivider(color = Color(0xFFEEF1F5))
            MenuRow(Icons.Outlined.SwapHoriz, "Switch Account", brand, brandSoft, onClick = { ctx.open("switch_account") })
            HorizontalDivider(color = Color(0xFFEEF1F5))
            MenuRow(Icons.Outlined.Policy, "Policies", brand, brandSoft, onClick = { ctx.open("policies") })
            HorizontalDivider(color = Color(0xFFEEF1F5))
            // Each tap launches logoutAndExpire in the screen's scope and returns at once. The row
            // itself keeps no busy state.
            MenuRow(Icons.Outlined.Logout, "Logout", Rose, Rose.copy(alpha = 0.1f), onClick = { scope.launch { logoutAndExpire(ctx) } })
        }
    }
}

/** The signed-in agent: photo, name, code, KYC state, restrictions, and the profile's pages. */
@Composable
fun ProfileScreen(ctx: AppCtx) {
    val me = rememberLoad(ctx.onExpired, key = "me") { apiCall { fetchMe(ctx) } }
    // The back arrow pops the navigation back stack, and me.loading drives the header spinner
    // while the agent is fetched.
    Screen("Profile", { ctx.nav.popBackStack() }, me.loading) {
        // The profile body is drawn only through LoadedContent, which passes in the loaded value
        // as d.
        LoadedContent(me) { d ->
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                val a = d.agent
                EarnCard(Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // With no photo URL, a person icon badge of the same 56dp size takes the
                        // photo's place, so the text column keeps its position. A photo that is
                        // present is cropped into a circle.
                        if (a.photoUrl != null) AsyncImage(a.photoUrl, null, Modifier.size(56.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                        else IconBadge(Icons.Outlined.Person, size = 56.dp, iconSize = 28.dp)
                        Column(Modifier.padding(start = 12.dp).weight(1f)) {
                            // displayName is preferred; when it is null the plain name is shown.
                            Text(a.displayName ?: a.name, color = Slate900, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            a.agentCode?.let { Text("Agent ID: $it", color = Slate500, fontSize = 13.sp) }
                            // Email and the masked mobile number are always shown. The agent code
                            // and join date lines above and below appear only when those values
                            // are non-null.
                            Text("${a.email} · ${a.mobileMasked}", color = Slate500, fontSize = 12.sp)
                            a.joinedAt?.let { Text("Joined ${formatDate(it)}", color = Slate500, fontSize = 12.sp) }
                        }
                    }
                    // Two chips side by side: the account status and the KYC status, each passed
                    // as the raw value.
                    Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) { StatusChip(a.status); StatusChip(a.kycStatus) }
                }
                // Each restriction becomes one rose notice in the form "<pretty type>: <reason>".
                // An empty list adds nothing.
                d.restrictions.forEach { Notice("${prettyStatus(it.type)}: ${it.reason}", Rose) }
                // Personal Details, Profile Picture and Agent ID Card open web paths through
                // ctx.openWeb, each with its own page title.
                MenuRow(Icons.Outlined.Person, "Personal Details", brand, brandSoft, onClick = { ctx.openWeb("/profile/details", "Personal Details") })
                MenuRow(Icons.Outlined.Photo, "Profile Picture", brand, brandSoft, onClick = { ctx.openWeb("/profile/photo", "Profile Picture") })
                MenuRow(Icons.Outlined.Badge, "Agent ID Card", brand, brandSoft, onClick = { ctx.openWeb("/id-card", "Agent ID") })
                // KYC Status shows the prettified KYC state as its trailing word and, unlike the
                // rows above, opens the in-app kyc_status route.
                MenuRow(Icons.Outlined.VerifiedUser, "KYC Status", brand, brandSoft, trailing = prettyStatus(a.kycStatus), onClick = { ctx.open("kyc_status") })
            }
        }
    }
}

/** Refer & Earn: the code and link to share, and what the referrals brought. */
@Composable
fun ReferralScreen(ctx: AppCtx, isPublisher: Boolean) {
    val context = LocalContext.current
    // Referral data comes straight from ctx.api.referral() under the key "referral". apiCall wraps
    // the call.
    val r = rememberLoad(ctx.onExpired, key = "referral") { apiCall { ctx.api.referral() } }
    Screen("Refer & Earn", { ctx.nav.popBackStack() }, r.loading) {
        LoadedContent(r) { d ->
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Publishers get a plain invite line. Other users see the share percentage from
                // the response; for example, percent 10 reads "earn 10% of what they earn".
                Text(
                    if (isPublisher) "Invite publishers with your link." else "Invite friends with your link and earn ${d.percent}% of what they earn.",
                    color = Slate500, fontSize = 14.sp,
                )
                EarnCard(Modifier.fillMaxWidth()) {
                    Text("Your code", color = Slate500, fontSize = 12.sp)
                    Text(d.code, color = Slate900, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text(d.url, color = brand, fontSize = 13.sp)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Copy puts the bare URL on the clipboard with a confirmation text. Share
                    // sends the URL inside an invitation sentence.
                    SoftButton("Copy link", { copyText(context, d.url, "Link copied") }, Modifier.weight(1f))
                    PillButton("Share", { share(context, "Join me on Earn GALVIVEX: ${d.url}") }, Modifier.weight(1f))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    EarnCard(Modifier.weight(1f)) { Text("Referred", color = Slate500, fontSize = 12.sp); Text("${d.referredCount}", color = Slate900, fontSize = 20.sp, fontWeight = FontWeight.Bold) }
                    // earnedPaise is an amount in paise and goes through formatInr, the same
                    // formatter used for amounts on the skills home.
                    EarnCard(Modifier.weight(1f)) { Text("Earned", color = Slate500, fontSize = 12.sp); Text(formatInr(d.earnedPaise), color = Slate900, fontSize = 20.sp, fontWeight = FontWeight.Bold) }
                }
                // The heading is drawn only when there are recent referrals. With an empty list
                // the loop below draws nothing either.
                if (d.recent.isNotEmpty()) Heading(Icons.Outlined.Person, "Recent referrals")
                d.recent.forEach { p ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(p.name, color = Slate900, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            // Each referral row shows the account-type label and the formatted
                            // join date, with the status chip pushed to the right by the weighted
                            // column.
                            Text("${label(p.accountType)} · joined ${formatDate(p.joinedAt)}", color = Slate500, fontSize = 12.sp)
                        }
                        StatusChip(p.status)
                    }
                }
            }
        }
    }
}

/** The terms, publisher terms and privacy policy. */
@Composable
fun PoliciesScreen(ctx: AppCtx) {
    // Policies has no loading state and no refresh button; it only pads PoliciesMenu inside a
    // screen with a back arrow.
    Screen("Policies", { ctx.nav.popBackStack() }) {
        Column(Modifier.padding(16.dp)) { PoliciesMenu(ctx) }
    }
}
