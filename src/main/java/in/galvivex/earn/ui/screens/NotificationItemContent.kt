/*
 * Draws one row of a lazy notification list. It takes the item at index i, makes its image path
 * absolute, and shows it in a full-width clickable card. Clicking the card runs an
 * OpenNotificationAction built from the scope, item, context and selection state.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galvivex.earn.data.NotificationDto
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.EarnCard
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.NotificationItemContent(
    items: List<NotificationDto>,
    i: Int,
    scope: CoroutineScope,
    ctx: AppCtx,
    selectedNotification: MutableState<NotificationDto?>
) {
    // i must be a valid index into items, or this throws.
    val dto = items[i]
    val raw = dto.imageUrl
    // Relative image paths are resolved against the server base URL
    val imgUrl = when {
        raw.isNullOrBlank() -> null
        raw.startsWith("http://") || raw.startsWith("https://") -> raw
        // A path with a leading slash is appended as is, while any other path gets a slash
        // inserted, so "/a.png" and "a.png" resolve alike.
        raw.startsWith("/") -> "https://app.example$raw"
        else -> "https://app.example/" + raw
    }

    // The action is rebuilt only when scope, ctx or dto changes, because selectedNotification is
    // not a key.
    val onClick = remember(scope, ctx, dto) {
        OpenNotificationAction(scope, dto, ctx, selectedNotification)
    }

    EarnCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clickable(onClick = onClick),
    ) {
        NotificationContent(imgUrl = imgUrl, dto = dto)
    }
}
