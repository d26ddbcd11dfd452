/*
 * Builds the link owner picker: a read-only text field that shows the current choice and anchors a
 * dropdown listing the agent's own link, then each team member. Two MutableStates are shared by
 * all three functions: the chosen member id and the menu's open flag. The field reads both, and
 * the items write them.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galvivex.earn.data.CampaignDetailResponse

@Composable
private fun MemberMenuItems(
    details: CampaignDetailResponse,
    memberIdState: MutableState<String?>,
    memberMenuState: MutableState<Boolean>,
) {
    // A null id stands for the agent's own link, and every choice also closes the menu.
    DropdownMenuItem(
        text = { Text("Myself (agent link)") },
        onClick = {
            memberIdState.value = null
            memberMenuState.value = false
        },
    )
    // Adds one item per team member, in list order. If two members share an id, both items appear,
    // but the label only ever shows the first match.
    for (member in details.teamMembers) {
        DropdownMenuItem(
            text = { Text("${member.name} (${member.memberCode})") },
            onClick = {
                memberIdState.value = member.id
                memberMenuState.value = false
            },
        )
    }
}

/** The link owner picker as the content of the link section's dropdown box. */
internal fun TeamMemberMenuContent(
    details: CampaignDetailResponse,
    memberIdState: MutableState<String?>,
    memberMenuState: MutableState<Boolean>,
): @Composable ExposedDropdownMenuBoxScope.() -> Unit = { MemberDropdownContent(details, memberIdState, memberMenuState) }

@Composable
private fun ExposedDropdownMenuBoxScope.MemberDropdownContent(
    details: CampaignDetailResponse,
    memberIdState: MutableState<String?>,
    memberMenuState: MutableState<Boolean>,
) {
    // No member matches a null or stale id, so the label falls back to the agent's own link.
    val member = details.teamMembers.firstOrNull { it.id == memberIdState.value }
    // A member with name N and code C shows as "N (C)", the same text its menu item uses, so the
    // field and the menu agree.
    val label = member?.let { "${it.name} (${it.memberCode})" } ?: "Myself (agent link)"
    val textFieldShape = RoundedCornerShape(14.dp)
    // The field is read-only and onValueChange ignores input, so only the menu items can change
    // the shown label. menuAnchor with PrimaryNotEditable makes this field the anchor the dropdown
    // attaches to.
    OutlinedTextField(
        value = label,
        onValueChange = {},
        readOnly = true,
        label = { Text("Link owner") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = memberMenuState.value) },
        shape = textFieldShape,
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(MenuAnchorType.PrimaryNotEditable),
    )
    // The menu is shown by the same flag the trailing icon reads. Dismissing it only clears that
    // flag and leaves the chosen id unchanged.
    ExposedDropdownMenu(
        expanded = memberMenuState.value,
        onDismissRequest = { memberMenuState.value = false },
    ) { MemberMenuItems(details, memberIdState, memberMenuState) }
}
