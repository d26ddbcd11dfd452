/*
 * Renders the generate-link section of a campaign detail screen. It shows a team member picker or
 * a note, then either a generate button or the current link with copy and share actions. The
 * selected member's link comes first from links generated in this session, then from the
 * response's link list. Generating runs GenerateLinkAction in the given scope with the same
 * generated map, error and busy state this section reads, so any change it makes to them shows on
 * the next recomposition.
 */
package `in`.galvivex.earn.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import `in`.galvivex.earn.data.CampaignDetail
import `in`.galvivex.earn.data.CampaignDetailResponse
import `in`.galvivex.earn.data.LinkDto
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.SoftButton
import `in`.galvivex.earn.ui.theme.slate500
import `in`.galvivex.earn.ui.theme.slate900

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * State holders are passed in rather than created here, so the caller keeps the selection, menu
 * expansion, busy flag and error across recompositions; memberId null means no team member is
 * selected.
 */
internal class CampaignDetailGenerateLinkContent(
    private val detail: CampaignDetail,
    private val response: CampaignDetailResponse,
    private val generated: SnapshotStateMap<String, String>,
    private val scope: CoroutineScope,
    private val ctx: AppCtx,
    private val id: String,
    private val context: Context,
    private val memberMenu: MutableState<Boolean>,
    private val memberId: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "GENERATE LINK",
            color = slate900,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp,
        )

        // The picker appears only when both conditions hold; otherwise the note below says which
        // one failed, checking the campaign setting first.
        if (detail.teamLinksEnabled && response.teamMembers.isNotEmpty()) {
            ExposedDropdownMenuBox(
                expanded = memberMenu.value,
                onExpandedChange = { memberMenu.value = it },
                modifier = Modifier.padding(top = 10.dp),
                content = TeamMemberMenuContent(response, memberId, memberMenu),
            )
        } else {
            val message = if (!detail.teamLinksEnabled) {
                "Team links are not enabled for this campaign. You can generate your own link."
            } else {
                "Add team members in My Team to create links for them."
            }
            Text(
                text = message,
                modifier = Modifier.padding(top = 6.dp),
                color = slate500,
                fontSize = 14.sp,
            )
        }

        val links = response.links
        val selectedMember = memberId.value
        // Link of the selected member; with no member selected, the link without a team member.
        var existing: LinkDto? = null
        for (link in links) {
            // With no member selected, null equals null, so this matches a link with no team
            // member; the loop keeps the first match.
            if (link.teamMember?.id == selectedMember) {
                existing = link
                break
            }
        }
        // A link generated in this session wins over the server one, and the no-member case uses
        // an empty-string key. For example, after generating for member m1, generated["m1"] is
        // shown even if response.links has no entry for m1.
        val memberLink = generated[selectedMember ?: ""] ?: existing?.url

        // Without any link the section ends at the generate button, so copy and share never
        // receive a null URL.
        if (memberLink == null) {
            val label = if (busy.value) "Generating\u2026" else "Generate link"
            // The click reads memberId at click time, so generation targets the member selected
            // then; setting busy before launching disables the button and switches its label.
            PillButton(
                text = label,
                onClick = {
                    val currentMember = memberId.value
                    busy.value = true
                    error.value = null
                    scope.launch {
                        GenerateLinkAction(ctx, id, currentMember, generated, error, busy).run()
                    }
                },
                modifier = Modifier.padding(top = 12.dp),
                enabled = !busy.value,
                height = 50.dp,
            )
            return
        }

        // The click count comes only from a server link for the member; a link known only from
        // generated shows no count.
        if (existing != null) {
            Text(
                text = "${existing.clicks} clicks",
                modifier = Modifier.padding(top = 12.dp),
                color = slate500,
                fontSize = 13.sp,
            )
        }
        // The box and the Copy Link button copy the same URL with the same message.
        LinkBox(
            url = memberLink,
            onCopy = {
                copyText(context, memberLink, "Link copied")
            },
        )
        Row(
            modifier = Modifier.padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            PillButton(
                text = "Copy Link",
                onClick = {
                    copyText(context, memberLink, "Link copied")
                },
                modifier = Modifier.weight(1f),
                icon = Icons.Outlined.ContentCopy,
                height = 50.dp,
            )
            // Shared text is the campaign name, a colon and the link.
            SoftButton(
                text = "Share Link",
                onClick = {
                    share(context, "${detail.name}: $memberLink")
                },
                modifier = Modifier.weight(1f),
                icon = Icons.Outlined.Share,
                height = 50.dp,
            )
        }
    }
}
