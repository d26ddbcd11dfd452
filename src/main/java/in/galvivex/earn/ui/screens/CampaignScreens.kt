/*
 * Builds the campaign list and campaign detail screens, plus the shared pieces they use: the link
 * card, copy and share helpers, apply fields, logo and small tiles. Both screens load through
 * rememberLoad and choose what to draw from its data, loading and error values: a spinner on first
 * load, an error with retry, or the content. The detail screen keeps its form state in remembered
 * MutableState holders. It reads and writes them through delegates and passes the holders
 * themselves to helper sections, so both sides edit the same values. Its action area is one `when`
 * whose first matching branch wins. Network actions run in the screen's coroutine scope, raise a
 * busy flag around the call, and reload the detail on success so the new server state picks the
 * next branch.
 */
package `in`.galvivex.earn.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Savings
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `in`.galvivex.earn.data.ApplyRequest
import `in`.galvivex.earn.data.CampaignCard
import `in`.galvivex.earn.data.SessionExpired
import `in`.galvivex.earn.data.StartRequest
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.data.formatDate
import `in`.galvivex.earn.data.formatInr
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.ComingSoonState
import `in`.galvivex.earn.ui.EarnCard
import `in`.galvivex.earn.ui.ErrorState
import `in`.galvivex.earn.ui.FitText
import `in`.galvivex.earn.ui.Loading
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.SoftButton
import `in`.galvivex.earn.ui.SoftCard
import `in`.galvivex.earn.ui.components.AdMobBanner
import `in`.galvivex.earn.ui.rememberLoad
import `in`.galvivex.earn.ui.theme.Blue
import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.BrandSoft
import `in`.galvivex.earn.ui.theme.Purple
import `in`.galvivex.earn.ui.theme.PurpleSoft
import `in`.galvivex.earn.ui.theme.Rose
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900
import kotlinx.coroutines.launch

/**
 * Lists campaigns, optionally narrowed to one category, and reloads when the category changes
 * because it is passed to rememberLoad as a key.
 */
@Composable
fun CampaignsScreen(ctx: AppCtx, category: String?) {
    // The category is handed both to rememberLoad and to the fetch, so a different category leads
    // to a different request.
    val list = rememberLoad(ctx.onExpired, category, key = "campaigns") {
        apiCall { fetchCampaigns(ctx, category) }
    }
    // The screen-level loading flag is set only while a reload runs over data already on screen.
    // The first load, with no data yet, is drawn by Loading() below instead.
    Screen(title = "Campaigns", onBack = { ctx.nav.popBackStack() }, loading = list.loading && list.data != null, reload = list::reload) {
        val data = list.data
        when {
            // Branch order matters: no data while loading shows the spinner, no data otherwise
            // shows the error with a retry, and data with an empty list shows the category's
            // coming-soon state.
            data == null && list.loading -> Loading()
            data == null -> ErrorState(list.error ?: "Could not load.", list::reload)
            data.campaigns.isEmpty() -> ComingSoonState(category)
            else -> LazyColumn(Modifier.padding(horizontal = 16.dp)) {
                // Items are keyed by campaign id, so rows keep their identity across reloads.
                // LazyColumn rejects the same key used twice, so ids must be unique within the
                // list.
                items(data.campaigns, key = { it.id }) { campaign -> CampaignListItem(campaign, ctx) }
                // The footer is added after the campaigns, so the ad slot appears once, at the end
                // of the list.
                item { CampaignsFooter() }
            }
        }
    }
}

/**
 * Wraps the text in a plain-text ACTION_SEND intent and opens a chooser, so the user picks the
 * target app each time.
 */
internal fun share(context: Context, text: String) {
    val intent = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) }
    context.startActivity(Intent.createChooser(intent, "Share link"))
}

/**
 * Puts the text on the system clipboard under the clip label "link", then confirms with a short
 * toast that carries the caller's message.
 */
internal fun copyText(context: Context, text: String, toast: String) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("link", text))
    Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
}

/** An expired session logs out; any other failure is shown in [error]. */
internal fun failed(ctx: AppCtx, error: MutableState<String?>, e: Throwable) {
    // A failure with no message sets error to null, so no notice appears for it.
    if (e is SessionExpired) ctx.onExpired() else error.value = e.message
}

/** A campaign row that opens the campaign. */
@Composable
private fun LazyItemScope.CampaignListItem(card: CampaignCard, ctx: AppCtx) {
    // The remembered content is rebuilt only when ctx or card changes. It is then invoked with
    // this item scope and index 0, the only index of the one-element list it was built from.
    remember(ctx, card) { CampaignItemContent(listOf(card), ctx) }(this, 0)
}

/** Closes the list: the campaigns ad slot. */
@Composable
private fun CampaignsFooter() {
    // The spacers leave 8dp above the banner and 24dp below it, so the last row is not flush
    // against the ad.
    Spacer(Modifier.height(8.dp))
    AdMobBanner("campaigns")
    Spacer(Modifier.height(24.dp))
}

/**
 * Shows one campaign, its earnings and terms, and the single action that fits the user's role and
 * application state.
 */
@Composable
fun CampaignDetailScreen(ctx: AppCtx, id: String) {
    // The detail is keyed by campaign id, so opening another campaign loads anew.
    val detail = rememberLoad(ctx.onExpired, id, key = "campaign") {
        apiCall { fetchCampaignDetail(ctx, id) }
    }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Each field is kept both as a holder and as a delegate. The delegate serves reads and writes
    // in this function, while the holder is passed to helper sections so they change the same
    // state.
    val noteState = remember { mutableStateOf("") }
    var note by noteState
    val agreedState = remember { mutableStateOf(false) }
    var agreed by agreedState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val memberIdState = remember { mutableStateOf<String?>(null) }
    // The member choice and menu flag are never read here. They exist only to be shared with the
    // link-generation section.
    val memberMenuState = remember { mutableStateOf(false) }
    // An observable map that survives recomposition; it is handed to the link-generation section,
    // and writes to it redraw that section.
    val generated = remember { mutableStateMapOf<String, String>() }

    // An expired session logs out; any other failure is shown as an error notice.
    fun failed(e: Throwable) {
        if (e is SessionExpired) ctx.onExpired() else error = e.message
    }

    // The title stays "Campaign" until the detail arrives, then shows the campaign name in
    // capitals.
    Screen(title = detail.data?.campaign?.name?.uppercase() ?: "Campaign", onBack = { ctx.nav.popBackStack() }) {
        val data = detail.data
        when {
            data == null && detail.loading -> Loading()
            // The retry handler is remembered per detail, so a new one is built only when the
            // detail object changes.
            data == null -> ErrorState(detail.error ?: "Could not load.", remember(detail) { CampaignDetailReloadRef(detail) })
            else -> {
                // The whole page scrolls as one column with 14dp between sections; it is not lazy,
                // so every section is composed at once.
                Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    val campaign = data.campaign
                    Box(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
                            .background(Brush.linearGradient(listOf(Color(0xFFF6F8FB), Color(0xFFEEF1F5))))
                            .border(1.dp, Color(0xFFE6EAF0), RoundedCornerShape(20.dp)).padding(16.dp),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CampaignLogo(campaign.logoUrl, campaign.name, 92.dp)
                            Column(Modifier.weight(1f).padding(start = 16.dp)) {
                                Text(campaign.name.uppercase(), color = Slate900, fontSize = 22.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 2)
                                campaign.category?.let { Text(it, Modifier.padding(top = 2.dp), color = Slate500, fontSize = 16.sp) }
                                Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                                    // One flag drives the pill's background, its dot colour and
                                    // its label, so an open campaign shows green "Active" and any
                                    // other shows grey "Not live".
                                    val open = campaign.isOpen
                                    Row(
                                        Modifier.clip(RoundedCornerShape(50)).background(if (open) BrandSoft else Color(0xFFEEF1F5)).padding(horizontal = 10.dp, vertical = 4.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Box(Modifier.size(8.dp).clip(CircleShape).background(if (open) Brand else Slate500))
                                        Text(if (open) "Active" else "Not live", Modifier.padding(start = 6.dp), color = if (open) Brand else Slate500, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                    }
                                    // A missing start shows "now" and a missing end shows
                                    // "ongoing". For example, no start and an end date give
                                    // "Valid: now – <end date>".
                                    Text("Valid: ${campaign.startDate?.let(::formatDate) ?: "now"} – ${campaign.endDate?.let(::formatDate) ?: "ongoing"}", Modifier.padding(start = 8.dp), color = Slate500, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                                }
                            }
                        }
                        // The badge overlays the header at its top-right corner and shows only the
                        // category's first word. "Health Insurance" becomes "Health", while a
                        // one-word category shows whole.
                        campaign.category?.let { category ->
                            Text(category.substringBefore(" "), Modifier.align(Alignment.TopEnd).clip(RoundedCornerShape(50)).background(Color(0xFFE6EAF0)).padding(horizontal = 10.dp, vertical = 3.dp), color = Blue, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }

                    // A payout of zero or less hides the earning card and switches the link hint
                    // and note texts to their generic wording.
                    val hasPayout = campaign.payoutPaise > 0
                    // Publishers on campaigns with several milestones earn a tiered amount per customer.
                    val tiered = ctx.isPublisher && data.milestones.size > 1
                    if (hasPayout) {
                        Row(
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Color(0xFFEAF8F1))
                                .border(1.dp, Color(0xFFD5F0E4), RoundedCornerShape(20.dp)).padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(Modifier.size(72.dp).clip(CircleShape).background(Color(0xFFD5F2E6)), contentAlignment = Alignment.Center) {
                                Icon(Icons.Outlined.Savings, null, Modifier.size(38.dp), tint = Brand)
                            }
                            Column(Modifier.padding(start = 16.dp)) {
                                Text("YOUR EARNING", color = Brand, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp)
                                Row(verticalAlignment = Alignment.Bottom) {
                                    // A tiered payout reads "Up to <amount>" with "per customer";
                                    // a flat one shows just the amount with "per approved lead".
                                    FitText((if (tiered) "Up to " else "") + formatInr(campaign.payoutPaise), 36.sp, Modifier.weight(1f), Brand)
                                    Text(if (tiered) "  per customer" else "  per approved lead", Modifier.padding(bottom = 6.dp), color = Slate500, fontSize = 15.sp)
                                }
                                // The bonus line needs both the threshold and the per-lead bonus;
                                // if either is null, it is left out.
                                if (campaign.bonusAfterLeads != null && campaign.bonusPerLeadPaise != null) {
                                    Text(
                                        "Bonus: + ${formatInr(campaign.bonusPerLeadPaise)} on every approved lead once you reach ${campaign.bonusAfterLeads} approved leads.",
                                        color = Brand, fontSize = 13.sp,
                                    )
                                }
                            }
                        }
                    }

                    // Each milestone is shown as its name and reward, in the order the server
                    // returned them.
                    if (data.milestones.isNotEmpty()) {
                        SoftCard(Modifier.fillMaxWidth(), radius = 18.dp) {
                            Text("MILESTONES", color = Slate900, fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
                            data.milestones.forEach { milestone ->
                                Text("${milestone.name}: ${formatInr(milestone.rewardPaise)}", Modifier.padding(top = 6.dp), color = Slate500, fontSize = 14.sp)
                            }
                        }
                    }

                    // Success and error notices are separate states, so both can show at once
                    // until one is changed.
                    message?.let { Notice(it, Brand) }
                    error?.let { Notice(it, Rose) }

                    val application = data.application
                    // Only a link with no team member counts as the user's own link; team members'
                    // links are ignored here.
                    val link = data.links.firstOrNull { it.teamMember == null }
                    when {
                        // Publisher branches come first, so a publisher never reaches the
                        // application-status branches below. An existing own link wins over
                        // starting anew.
                        ctx.isPublisher && link != null -> LinkCard(
                            link.url,
                            if (hasPayout && !tiered) "Share this link with your audience. Get ${formatInr(campaign.payoutPaise)} for every approved lead." else "Share this link with your audience.",
                            onCopy = { copyText(context, link.url, "Link copied") },
                            onShare = { share(context, "${campaign.name}: ${link.url}") },
                        )
                        // Starting needs both the server's permission and a plan id; without
                        // either, a publisher falls through to the blocker notice.
                        ctx.isPublisher && data.canStart && data.planId != null -> SoftCard(Modifier.fillMaxWidth(), radius = 18.dp) {
                            Text("START PROMOTING", color = Slate900, fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
                            Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(agreed, { agreed = it })
                                Text("I have read the campaign requirements and terms.", fontSize = 13.sp)
                            }
                            // The label shows "Please wait..." while busy. The tap handler
                            // re-checks busy, so a second tap during a request does nothing.
                            PillButton(if (busy) "Please wait..." else "Get My Link", {
                                // planId is copied into a local so the null check and the request
                                // use the same value.
                                val planId = data.planId
                                if (agreed && !busy && planId != null) scope.launch {
                                    // Busy is set and the old error cleared before the call. Busy
                                    // is reset after it on both success and failure.
                                    busy = true
                                    error = null
                                    apiCall { ctx.api.startCampaign(id, StartRequest(planId, agreed)) }
                                        .onSuccess { message = "Your link is ready."; agreed = false; detail.reload() }
                                        .onFailure { failed(it) }
                                    busy = false
                                }
                            }, Modifier.fillMaxWidth().padding(top = 12.dp))
                        }
                        // Publishers who have no link and cannot start see the server's blocker
                        // text, or the default sentence when none is sent.
                        ctx.isPublisher -> Notice(data.applyBlocker ?: "This campaign is not available right now.")
                        // For users who may generate links, the section is remembered per campaign
                        // and detail pair. It receives the shared map and state holders, so its
                        // busy and error values are the ones this screen shows.
                        data.canGenerateLinks -> SoftCard(Modifier.fillMaxWidth(), radius = 18.dp) {
                            remember(campaign, data) {
                                CampaignDetailGenerateLinkContent(campaign, data, generated, scope, ctx, id, context, memberMenuState, memberIdState, busyState, errorState)
                            }()
                        }
                        // Application states are checked only after link generation, so a user who
                        // can generate links never sees these status notices.
                        application?.status == "PENDING" -> Notice("Your application is under review.")
                        application?.status == "INFO_REQUESTED" -> Notice(
                            "More information requested: ${application.reason ?: ""}. Please reply on the website or contact support.",
                        )
                        // An approved application that reached this branch has no link generation.
                        // The text then depends on whether the campaign is live.
                        application?.status == "APPROVED" -> Notice(if (campaign.isOpen) "Your access to this campaign is paused." else "This campaign is not live right now.")
                        application?.status == "REJECTED" -> SoftCard(Modifier.fillMaxWidth()) {
                            // The rejected section gets the same note, agreement, busy, error and
                            // message holders plus the local failure handler, so its request
                            // updates this screen's notices.
                            RejectedApplyContent(application, ctx, data, campaign, scope, id, detail, noteState, agreedState, busyState, errorState, messageState, ::failed)
                        }
                        application?.status == "REJECTED" || application?.status == "WITHDRAWN" -> SoftCard(Modifier.fillMaxWidth()) {
                            Text(if (application?.status == "REJECTED") "Your application was not approved" else "You withdrew your application", color = Slate900, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            application?.reason?.let { Text(it, Modifier.padding(top = 4.dp), color = Slate500, fontSize = 13.sp) }
                            // A null canApply counts as allowed; only an explicit false blocks
                            // reapplying.
                            if (campaign.isOpen && data.canApply != false) {
                                // Passing true switches the note label to ask what has changed
                                // since the last application.
                                ApplyFields(note, { note = it }, agreed, { agreed = it }, true)
                                PillButton(if (busy) "Please wait..." else "Apply Again", {
                                    if (agreed && !busy) scope.launch {
                                        busy = true
                                        error = null
                                        // A blank or whitespace-only note is sent as null instead
                                        // of an empty string.
                                        apiCall { ctx.api.apply(id, ApplyRequest(note.ifBlank { null })) }
                                            .onSuccess { message = "Application submitted."; note = ""; agreed = false; detail.reload() }
                                            .onFailure { failed(it) }
                                        busy = false
                                    }
                                }, Modifier.fillMaxWidth().padding(top = 12.dp))
                            } else {
                                Text(data.applyBlocker ?: "You cannot apply again right now.", Modifier.padding(top = 8.dp), color = Slate500, fontSize = 13.sp)
                            }
                        }
                        // A user with no application, on an open campaign that does not forbid it,
                        // gets the apply section, remembered per id and detail and sharing this
                        // screen's state holders.
                        campaign.isOpen && data.canApply != false -> SoftCard(Modifier.fillMaxWidth(), radius = 18.dp) {
                            remember(id, detail) {
                                CampaignDetailApplySection(scope, ctx, id, detail, noteState, agreedState, busyState, errorState, messageState)
                            }()
                        }
                        // An open campaign that forbids applying shows the blocker. A Contact
                        // Support button is added only when the server sends a support path.
                        campaign.isOpen -> Column {
                            Notice(data.applyBlocker ?: "You cannot apply for this campaign right now.")
                            data.supportPath?.let { supportPath ->
                                SoftButton("Contact Support", { ctx.openWeb(supportPath, "Contact Support") }, Modifier.fillMaxWidth().padding(top = 8.dp), height = 48.dp)
                            }
                        }
                        else -> Notice("This campaign is not accepting applications.")
                    }

                    // Stats show only when the user has at least one link or at least one lead.
                    // For example, no links and 0 leads hide the card even if stats exist.
                    data.stats?.let { stats ->
                        if (data.links.isNotEmpty() || stats.leads > 0) {
                            SoftCard(Modifier.fillMaxWidth(), radius = 18.dp) { remember(stats) { CampaignDetailStatsRow(stats) }() }
                        }
                    }

                    // Each info card is skipped when its text is null, empty or only whitespace.
                    campaign.description?.takeIf { it.isNotBlank() }?.let { InfoCard("Description", it) }
                    campaign.qualification?.takeIf { it.isNotBlank() }?.let { InfoCard("Qualification", it) }
                    campaign.terms?.takeIf { it.isNotBlank() }?.let { InfoCard("Terms & Conditions", it) }

                    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(PurpleSoft).padding(16.dp), verticalAlignment = Alignment.Top) {
                        Icon(Icons.Outlined.Info, null, Modifier.size(26.dp), tint = Purple)
                        Column(Modifier.padding(start = 12.dp)) {
                            Text("Note", color = Purple, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                            // The note promises the fixed amount only for a flat, positive payout;
                            // otherwise it explains that commission waits for approval.
                            Text(
                                if (hasPayout && !tiered)
                                    "You will get ${formatInr(campaign.payoutPaise)} for each approved lead as per the campaign terms."
                                else "A submitted lead is not a conversion. Commission is credited only after the lead qualifies and is approved.",
                                color = Color(0xFF5B4B8A), fontSize = 14.sp, lineHeight = 20.sp,
                            )
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    // Uses the same ad slot name as the campaign list footer.
                    AdMobBanner("campaigns")
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}

/**
 * Shows a shareable link with a hint and two actions. Tapping the link box and pressing Copy Link
 * both call the same onCopy.
 */
@Composable
internal fun LinkCard(url: String, hint: String, onCopy: () -> Unit, onShare: () -> Unit) {
    SoftCard(Modifier.fillMaxWidth(), radius = 18.dp) {
        Text("YOUR LINK", color = Slate900, fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
        Text(hint, Modifier.padding(top = 6.dp), color = Slate500, fontSize = 15.sp, lineHeight = 21.sp)
        LinkBox(url, onCopy)
        Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            PillButton("Copy Link", onCopy, Modifier.weight(1f), full = false, icon = Icons.Outlined.ContentCopy, height = 52.dp)
            SoftButton("Share Link", onShare, Modifier.weight(1f), icon = Icons.Outlined.Share, height = 52.dp)
        }
    }
}

@Composable
internal fun LinkBox(url: String, onCopy: () -> Unit) {
    // The whole row is clickable, and the URL is kept to one line with an ellipsis, so a long link
    // never wraps.
    Row(
        Modifier.padding(top = 12.dp).fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color(0xFFF6F8FB))
            .border(1.dp, Color(0xFFE8EDF2), RoundedCornerShape(16.dp)).clickable(onClick = onCopy).padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Link, null, Modifier.size(22.dp), tint = Slate500)
        Text(url, Modifier.weight(1f).padding(horizontal = 10.dp), color = Slate900, fontSize = 15.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
        Icon(Icons.Outlined.ContentCopy, "Copy link", Modifier.size(22.dp), tint = Slate500)
    }
}

/**
 * A coloured tile with an icon, a value that FitText sizes from 22sp, and a one-line label; label
 * and value colours default to Slate500 and Slate900.
 */
@Composable
internal fun PerfTile(value: String, label: String, icon: ImageVector, iconColor: Color, bg: Color, modifier: Modifier, labelColor: Color = Slate500, valueColor: Color = Slate900) {
    Column(modifier.clip(RoundedCornerShape(16.dp)).background(bg).padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(Color.White.copy(alpha = 0.7f)), contentAlignment = Alignment.Center) {
            Icon(icon, null, Modifier.size(22.dp), tint = iconColor)
        }
        FitText(value, 22.sp, Modifier.padding(start = 4.dp, top = 6.dp, end = 4.dp), valueColor)
        Text(label, color = labelColor, fontSize = 12.sp, maxLines = 1)
    }
}

/**
 * The note and agreement are owned by the caller, and every edit goes back through the callbacks.
 * Edits are cut to 1000 characters, so pasting 1500 keeps only the first 1000.
 */
@Composable
internal fun ApplyFields(note: String, onNote: (String) -> Unit, agreed: Boolean, onAgreed: (Boolean) -> Unit, again: Boolean) {
    OutlinedTextField(
        note,
        { onNote(it.take(1000)) },
        Modifier.fillMaxWidth().padding(top = 8.dp),
        label = { Text(if (again) "What has changed since your last application (optional)" else "How you plan to promote it (optional)") },
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(agreed, onAgreed)
        Text("I have read the campaign requirements and terms.", fontSize = 13.sp)
    }
}

/**
 * Draws a remote logo when a URL is given, otherwise a grey tile with the name's first character.
 */
@Composable
fun CampaignLogo(url: String?, name: String, size: Dp = 44.dp) {
    // Corners are a quarter of the size, so 44dp gives 11dp and 92dp gives 23dp.
    val shape = RoundedCornerShape(size / 4)
    if (url != null) {
        // Fit scaling keeps the whole logo visible inside a white tile, and inner padding of a
        // twelfth of the size, about 7.7dp at 92dp, keeps it off the border.
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier
                .size(size)
                .clip(shape)
                .background(Color.White)
                .border(1.dp, Color(0xFFE8EDF2), shape)
                .padding(size / 12),
            contentScale = ContentScale.Fit,
        )
    } else {
        // The initial's font size is 40% of the tile, so 44dp gives 17.6sp. An empty name leaves
        // the tile blank.
        Box(
            Modifier.size(size).clip(shape).background(Color(0xFFEEF1F5)),
            contentAlignment = Alignment.Center,
        ) { Text(name.take(1), color = Slate500, fontSize = (size.value * 0.4f).sp, fontWeight = FontWeight.Bold) }
    }
}

/**
 * A titled text card with its title in capitals, used for the description, qualification and terms
 * sections.
 */
@Composable
private fun InfoCard(title: String, text: String) {
    // This 10dp spacer sits on top of the parent column's 14dp spacing, so info cards stand
    // further apart than the other sections.
    Spacer(Modifier.height(10.dp))
    EarnCard(Modifier.fillMaxWidth()) {
        Text(title.uppercase(), color = Slate500, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        Text(text, Modifier.padding(top = 6.dp), fontSize = 14.sp)
    }
}
