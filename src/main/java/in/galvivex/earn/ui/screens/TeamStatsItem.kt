/*
 * Draws the team header: member and active counts from the response, any pending notice from msg,
 * and a prompt when the member list is empty.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.HowToReg
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galvivex.earn.data.TeamResponse
import `in`.galvivex.earn.ui.EmptyState
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.theme.brand
import `in`.galvivex.earn.ui.theme.rose

@Composable
internal fun LazyItemScope.TeamStatsItem(
    response: TeamResponse,
    msg: MutableState<Pair<String, Boolean>?>,
) {
    Row(

        modifier = Modifier.padding(bottom = 14.dp),

        horizontalArrangement = Arrangement.spacedBy(10.dp),

        verticalAlignment = Alignment.Top,

    ) {

        // Any status other than ARCHIVED counts toward this total.
        TeamStat("Team Members", response.members.count { it.status != "ARCHIVED" }, Icons.Outlined.Groups, Modifier.weight(1f))

        // Only ACTIVE counts here; for example, ACTIVE, ARCHIVED and one other status give Team
        // Members 2 and Active 1.
        TeamStat("Active", response.members.count { it.status == "ACTIVE" }, Icons.Outlined.HowToReg, Modifier.weight(1f))

    }

    // A true flag colours the notice brand and false colours it rose; a null msg draws nothing,
    // spacer included.
    msg.value?.let { (text, ok) ->

        Notice(text, if (ok) brand else rose); Spacer(Modifier.height(10.dp))

    }

    // Checks the raw list, so an all-archived team shows 0 members but no prompt.
    if (response.members.isEmpty()) EmptyState("No team members yet", "Tap Add to create your first team member.")

}
