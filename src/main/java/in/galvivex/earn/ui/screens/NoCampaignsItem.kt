/*
 * Shows a single 13sp slate500 message, padded 16dp, inside a lazy list item, saying no campaign
 * matches the current search text.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.ui.theme.slate500

@Composable
internal fun LazyItemScope.NoCampaignsItem(searchQuery: MutableState<String>) {
    // The query state is read during composition, so the message recomposes whenever searchQuery
    // changes.
    Text(
        "No campaigns match \"${searchQuery.value}\"",
        color = slate500,
        fontSize = 13.sp,
        modifier = Modifier.padding(16.dp)
    )
}
