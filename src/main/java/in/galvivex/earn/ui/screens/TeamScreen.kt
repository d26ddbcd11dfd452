/*
 * Shows the agent's team as a scrolling list. It loads the team through ctx.api.team() under the
 * key "team", then lists an optional add-member form, a stats item and one card per member. The
 * form's name, mobile, busy flag and message are remembered here. They are handed to
 * AddMemberButton together with the team load and the adding flag, and the same msg state also
 * goes to TeamStatsItem. The Add/Close action in the top bar flips adding, and that flag alone
 * decides whether the form item is in the list.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.Member
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.EarnCard
import `in`.galvivex.earn.ui.IconBadge
import `in`.galvivex.earn.ui.IconField
import `in`.galvivex.earn.ui.LoadedContent
import `in`.galvivex.earn.ui.StatusChip
import `in`.galvivex.earn.ui.rememberLoad
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900

/** One of the team's counts with its icon. */
@Composable
internal fun TeamStat(label: String, count: Int, icon: ImageVector, modifier: Modifier) {
    EarnCard(modifier) {
        IconBadge(icon, size = 32.dp, iconSize = 18.dp)
        // The count is drawn with toString, so it has no grouping or formatting.
        Text(count.toString(), color = Slate900, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(label, color = Slate500, fontSize = 12.sp)
    }
}

/** The agent's team: counts, adding a member, and each member's leads. */
@Composable
fun TeamScreen(ctx: AppCtx) {
    val scope = rememberCoroutineScope()
    // The request is wrapped in apiCall, and ctx.onExpired is handed to the loader along with it.
    val team = rememberLoad(ctx.onExpired, key = "team") { apiCall { ctx.api.team() } }
    // The form fields live outside the lazy list, so text typed into them survives closing and
    // reopening the form while this screen stays composed.
    val adding = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }
    val mobile = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // This is null until something sets it, and it pairs a text with a flag.
    val msg = remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    Screen("My Team", { ctx.nav.popBackStack() }, team.loading, actions = {
        TextButton({ adding.value = !adding.value }) { Text(if (adding.value) "Close" else "Add") }
    }) {
        // The list below is only built from r, the loaded team value.
        LoadedContent(team) { r ->
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
                if (adding.value) item {
                    Column(Modifier.padding(bottom = 14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        IconField("Member name", name.value, { name.value = it }, Icons.Outlined.Person)
                        // Non-digits are dropped before the 10-character cut. For example, "+91
                        // 98765-43210" becomes "919876543210" and then "9198765432".
                        IconField("Mobile number", mobile.value, { mobile.value = it.filter(Char::isDigit).take(10) }, Icons.Outlined.Phone, keyboardType = KeyboardType.Phone)
                        AddMemberButton(scope, ctx, team, name, mobile, busy, msg, adding)
                    }
                }
                // This item is always present, even when the form is closed.
                item { TeamStatsItem(r, msg) }
                // The number of rows comes from r.members, and the key lambda reads each member's
                // id.
                items(r.members.size, TeamItemKey({ (it as Member).id }, r.members), TeamItemContentType(TeamItemDefaultContentType, r.members)) { i ->
                    MemberRow(r.members[i], OpenMemberWeb(ctx, r.members[i]))
                }
            }
        }
    }
}

@Composable
private fun MemberRow(m: Member, onClick: () -> Unit) {
    // The whole card is the tap target, and its action comes from OpenMemberWeb for this member.
    EarnCard(Modifier.fillMaxWidth().padding(bottom = 10.dp).clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f takes the width the chip leaves free, which pins the status chip to the
            // trailing edge.
            Column(Modifier.weight(1f)) {
                Text(m.name, color = Slate900, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text("${m.memberCode} · ${m.mobileMasked}", color = Slate500, fontSize = 12.sp)
            }
            StatusChip(m.status)
        }
        Text("Pending ${m.pending} · Approved ${m.approved} · Rejected ${m.rejected}", color = Slate500, fontSize = 12.sp)
    }
}
