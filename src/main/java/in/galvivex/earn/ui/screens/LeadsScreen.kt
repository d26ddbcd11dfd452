package `in`.galvivex.earn.ui.screens

import android.app.DatePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import `in`.galvivex.earn.data.LeadItem
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.data.formatDateTime
import `in`.galvivex.earn.data.formatInr
import `in`.galvivex.earn.data.prettyStatus
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.EarnCard
import `in`.galvivex.earn.ui.EmptyState
import `in`.galvivex.earn.ui.ErrorState
import `in`.galvivex.earn.ui.Loading
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.SoftButton
import `in`.galvivex.earn.ui.rememberLoad
import `in`.galvivex.earn.ui.theme.Amber
import `in`.galvivex.earn.ui.theme.AmberSoft
import `in`.galvivex.earn.ui.theme.Rose
import `in`.galvivex.earn.ui.theme.RoseSoft
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900
import `in`.galvivex.earn.ui.theme.Success
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** "2026-12-01" → "01 Dec 2026"; a blank date means no limit. */
internal fun formatDisplayDate(date: String): String =
    if (date.isBlank()) "Any" else runCatching { LocalDate.parse(date).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)) }.getOrDefault(date)

/** A lead's status as its icon, colours and word. */
private fun statusStyle(status: String) = when (status.uppercase()) {
    "APPROVED" -> StatusStyle(Icons.Outlined.CheckCircle, Success, Success.copy(alpha = 0.12f), "Approved")
    "REJECTED" -> StatusStyle(Icons.Outlined.Cancel, Rose, RoseSoft, "Rejected")
    else -> StatusStyle(Icons.Outlined.Schedule, Amber, AmberSoft, prettyStatus(status))
}

/** The status as a pill, with the vendor's stage under it when there is one. */
@Composable
internal fun LeadStatusPill(status: String, vendorStage: String?, modifier: Modifier = Modifier) {
    val style = statusStyle(status)
    Column(modifier, horizontalAlignment = Alignment.End) {
        Row(Modifier.clip(RoundedCornerShape(50)).background(style.bg).padding(horizontal = 10.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(style.icon, null, Modifier.size(14.dp), tint = style.fg)
            Text(style.text, Modifier.padding(start = 4.dp), color = style.fg, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        vendorStage?.let { Text(it, color = Slate500, fontSize = 11.sp, maxLines = 1) }
    }
}

/** A count with its label and icon. */
@Composable
internal fun CountTile(value: String, label: String, icon: ImageVector, color: Color, bg: Color, modifier: Modifier = Modifier) {
    Column(modifier.clip(RoundedCornerShape(14.dp)).background(bg).padding(vertical = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, null, Modifier.size(18.dp), tint = color)
        Text(value, color = Slate900, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(label, color = color, fontSize = 11.sp)
    }
}

/** Opens a lead's detail. */
internal class LeadOpenAction(private val ctx: AppCtx, private val item: LeadItem) : () -> Unit {
    override fun invoke() = ctx.open("lead/${item.id}")
}

/** The agent's leads: counts, status, date, campaign and search filters, and the rows. */
@Composable
fun LeadsScreen(ctx: AppCtx) {
    val context = LocalContext.current
    val filter = remember { mutableStateOf<String?>(null) }
    val campaignId = remember { mutableStateOf<String?>(null) }
    val q = remember { mutableStateOf("") }
    val fromDate = remember { mutableStateOf("") }
    val toDate = remember { mutableStateOf("") }
    val campaignSearch = remember { mutableStateOf("") }
    val showCampaigns = remember { mutableStateOf(false) }
    val leads = rememberLoad(ctx.onExpired, filter.value, campaignId.value, q.value, fromDate.value, toDate.value, key = "leads") {
        apiCall(LeadsRequest(ctx, filter, campaignId, q, fromDate, toDate))
    }
    val pickDate = { current: String, set: (String) -> Unit ->
        val day = runCatching { LocalDate.parse(current) }.getOrDefault(LocalDate.now())
        DatePickerDialog(context, { _, y, m, d -> set(LocalDate.of(y, m + 1, d).toString()) }, day.year, day.monthValue - 1, day.dayOfMonth).show()
    }
    // The last answer stays on screen while another filter loads.
    var shown by remember { mutableStateOf(leads.data) }
    leads.data?.let { shown = it }
    Screen("My Leads", loading = leads.loading) {
        val data = leads.data ?: shown
        LazyColumn(Modifier.padding(horizontal = 16.dp)) {
            item {
                OutlinedTextField(
                    q.value, { q.value = it }, Modifier.fillMaxWidth(),
                    placeholder = { Text("Search name, mobile or lead ID") },
                    leadingIcon = { Icon(Icons.Outlined.Search, null) }, singleLine = true,
                )
            }
            when {
                data == null && leads.loading -> item { Loading() }
                data == null -> item { ErrorState(leads.error ?: "Could not load.", reloadCallback(leads)) }
                else -> {
                    item {
                        LeadsScreenItem(data, filter, pickDate, "", "", fromDate, toDate, data.campaigns.firstOrNull { it.id == campaignId.value },
                            campaignSearch, showCampaigns, campaignId)
                    }
                    if (data.items.isEmpty()) item { EmptyState("No leads found", "Try another status, date range or search.") }
                    items(data.items.size, key = { data.items[it].id }) { LeadItemContent(data.items, ctx)(this, it) }
                }
            }
        }
        val campaigns = leads.data?.campaigns.orEmpty()
        if (showCampaigns.value) Dialog({ showCampaigns.value = false }, DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(Modifier.padding(16.dp).fillMaxWidth(), shape = RoundedCornerShape(20.dp)) {
                Column(Modifier.padding(16.dp)) {
                    Text("Choose a campaign", color = Slate900, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    OutlinedTextField(campaignSearch.value, { campaignSearch.value = it }, Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        placeholder = { Text("Search campaigns") }, singleLine = true)
                    val shown = campaigns.filter { it.name.contains(campaignSearch.value.trim(), ignoreCase = true) }
                    LazyColumn(Modifier.heightIn(max = 360.dp)) {
                        item { remember { AllCampaignsItem(campaignId, showCampaigns) }(this) }
                        items(shown.size, key = { shown[it].id }) { CampaignFilterItemContent(shown, campaignId, showCampaigns)(this, it) }
                        if (shown.isEmpty()) item { NoCampaignsItem(campaignSearch) }
                    }
                }
            }
        }
    }
}

/** One lead in full: status, customer, team member, payout, dates and the history. */
@Composable
fun LeadDetailScreen(ctx: AppCtx, id: String) {
    val lead = rememberLoad(ctx.onExpired, id, key = "lead") { apiCall { ctx.api.lead(id) } }
    Screen("Lead details", { ctx.nav.popBackStack() }) {
        val d = lead.data
        when {
            d == null && lead.loading -> Loading()
            d == null -> ErrorState(lead.error ?: "Could not load.", reloadCallback(lead))
            else -> Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                EarnCard(Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CampaignLogo(d.campaign.logoUrl, d.campaign.name)
                        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                            Text(d.campaign.name, color = Slate900, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                            Text("Lead ${d.leadRef}", color = Slate500, fontSize = 13.sp)
                        }
                        LeadStatusPill(d.status, d.vendorStage)
                    }
                }
                d.rejectionReason?.let { Notice("Reason: $it", Rose) }
                EarnCard(Modifier.fillMaxWidth()) {
                    Text("CUSTOMER", color = Slate500, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    Text(d.customerName, color = Slate900, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Text(d.mobile, color = Slate500, fontSize = 14.sp)
                    d.teamMember?.let { Text("Team member: ${it.name} (${it.memberCode})", color = Slate500, fontSize = 13.sp) }
                }
                EarnCard(Modifier.fillMaxWidth()) {
                    Text("PAYOUT", color = Slate500, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    d.expectedPayoutPaise?.let { Text((if (d.expectedIsMax) "Up to " else "Expected ") + formatInr(it), color = Slate900, fontSize = 15.sp) }
                    d.creditedPaise?.let { Text((if (d.reversed) "Reversed " else "Credited ") + formatInr(it), color = if (d.reversed) Rose else Success, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
                    Text(d.payoutText, color = Slate500, fontSize = 13.sp)
                    Text("Submitted ${formatDateTime(d.submittedAt)} · Updated ${formatDateTime(d.updatedAt)}", color = Slate500, fontSize = 12.sp)
                }
                if (d.history.isNotEmpty()) EarnCard(Modifier.fillMaxWidth()) {
                    Text("HISTORY", color = Slate500, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    d.history.forEach { h ->
                        Column(Modifier.padding(top = 8.dp)) {
                            Text(h.label, color = statusStyle(h.status).fg, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            h.note?.let { Text(it, color = Slate900, fontSize = 13.sp) }
                            Text(formatDateTime(h.at), color = Slate500, fontSize = 12.sp)
                        }
                    }
                }
                d.supportPath?.let { path -> SoftButton("Contact Support", { ctx.openWeb(path, "Contact Support") }, Modifier.fillMaxWidth()) }
            }
        }
    }
}
