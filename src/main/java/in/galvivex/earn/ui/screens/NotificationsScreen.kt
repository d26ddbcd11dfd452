/*
 * Shows the notifications list loaded from the API, with an unread count in the title, an "All
 * read" button that launches markReadAndReload, and a dialog for the notification chosen from the
 * list. The load result n controls which body is shown: a spinner, an error, an empty message with
 * a banner, or rows followed by a banner. One selection state is shared by the rows, the dialog
 * and its buttons, and the dialog is open while that state holds a notification.
 * destinationForNotification turns a notification into an app route string.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import `in`.galvivex.earn.data.NotificationDto
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.EmptyState
import `in`.galvivex.earn.ui.ErrorState
import `in`.galvivex.earn.ui.Loading
import `in`.galvivex.earn.ui.rememberLoad
import `in`.galvivex.earn.ui.components.AdMobBanner

import java.util.Locale

import kotlinx.coroutines.launch

@Composable
fun NotificationsScreen(ctx: AppCtx) {
    val scope = rememberCoroutineScope()
    // The result n exposes data, loading and error, and every branch below reads them.
    val n = rememberLoad(ctx.onExpired, key = "notifications") { apiCall { fetchNotifications(ctx) } }
    // The state object is kept as well as the delegate below so it can be passed to the rows and
    // dialog buttons, which can set or clear the same selection.
    val selectedState = remember { mutableStateOf<NotificationDto?>(null) }
    var selected by selectedState
    // Falls back to 0 while nothing is loaded. For example, 5 items with 2 unread give the title
    // "Notifications (2)" and show the button, while 0 unread hides it.
    val unreadCount = n.data?.items?.count { !it.read } ?: 0
    Screen(
        title = if (unreadCount > 0) "Notifications ($unreadCount)" else "Notifications",
        onBack = { ctx.nav.popBackStack() },
        actions = {
            if (unreadCount > 0) {
                // The call runs in the screen's coroutine scope, so it is started from the click
                // rather than during composition.
                TextButton(onClick = { scope.launch { markReadAndReload(n, ctx) } }) {
                    androidx.compose.material3.Icon(
                        androidx.compose.material.icons.Icons.Rounded.DoneAll,
                        null,
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(4.dp))
                    Text("All read", style = MaterialTheme.typography.labelMedium)
                }
            }
        },
    ) {
        val notifs = n.data
        // The spinner shows only before any data exists. If data is already present during a
        // reload, the list stays on screen.
        if (notifs == null && n.loading) {
            Loading()
        } else if (notifs == null) {
            // Reached when loading has finished without data. It uses the load's error text or a
            // fixed fallback.
            ErrorState(n.error ?: "Could not load.", reloadAction(n))
        } else if (notifs.items.isEmpty()) {
            Column(
                Modifier.fillMaxWidth().padding(top = 40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                EmptyState("No notifications yet")
                Spacer(Modifier.height(24.dp))
                AdMobBanner("home")
            }
        } else {
            LazyColumn(Modifier.padding(horizontal = 16.dp)) {
                // Rows are keyed by id so their state follows the notification across reloads.
                // LazyColumn needs these keys to be unique.
                items(notifs.items.size, key = { notifs.items[it].id }) { i ->
                    NotificationItemContent(notifs.items, i, scope, ctx, selectedState)
                }
                // The banner is added as the last list item, after every row.
                item { AdMobBanner("home") }
            }
        }

        selected?.let { notif ->
            val img = notif.imageUrl?.takeIf { it.isNotBlank() }?.let { raw ->
                when {
                    raw.startsWith("http://") || raw.startsWith("https://") -> raw
                    raw.startsWith("/") -> "https://app.example$raw"
                    else -> "https://app.example/$raw"
                }
            }
            AlertDialog(
                onDismissRequest = { selected = null },
                // Open goes where the notification points and Dismiss only closes it.
                confirmButton = { remember(notif) { OpenButton(notif, ctx, selectedState) }() },
                dismissButton = { remember { DismissButton(selectedState) }() },
                title = { notificationDialogTitle(img, notif) },
                text = { notificationDialogText(notif) },
                shape = RoundedCornerShape(20.dp),
                containerColor = Color.White,
            )
        }
    }
}

// Route for a notification: explicit campaign or link targets first, then keywords in its title and body.
internal fun destinationForNotification(n: NotificationDto): String {
    // The checks run in priority order: campaign slug, then campaign id, then link, then keywords.
    if (!n.campaignSlug.isNullOrBlank()) {
        return "campaign/${n.campaignSlug}"
    }
    if (!n.campaignId.isNullOrBlank()) {
        return "campaign/${n.campaignId}"
    }
    if (!n.link.isNullOrBlank()) {
        val link = n.link.trim()
        // Matches "support/abc" or "/support/abc" with one segment only. "new" is excluded, so
        // "/support/new" falls through and ends as "support/new".
        val match = Regex("^/?support/([A-Za-z0-9_-]+)$").find(link)
        if (match != null && match.groupValues[1] != "new") {
            return "ticket/${match.groupValues[1]}"
        }
        if (link.startsWith("campaign/")) {
            return link
        }
        if (link.startsWith("/campaigns/")) {
            // For example, "/campaigns/x" becomes "campaign/x".
            return "campaign/" + link.removePrefix("/campaigns/")
        }
        if (link.startsWith("/campaign/")) {
            return "campaign/" + link.removePrefix("/campaign/")
        }
        // Any other link loses one leading slash, so "/wallet" becomes "wallet".
        return if (link.startsWith("/")) link.removePrefix("/") else link
    }
    // Lowercasing with Locale.ROOT keeps keyword matching the same on every device locale.
    val title = n.title.lowercase(Locale.ROOT)
    val body = n.body.lowercase(Locale.ROOT)
    // The first matching branch wins, and keywords match as substrings. A title "Lead payment
    // credited" gives "leads" because the lead check comes first.
    return when {
        "lead" in title || "lead" in body -> "leads"
        "wallet" in title || "withdrawal" in title || "payment" in title || "credit" in title ||
            "upi" in title || "withdrawal" in body || "payout" in body || "credited" in body -> "wallet"
        "campaign" in title || "campaign" in body -> "campaigns?category="
        "refer" in title || "invite" in body || "referral" in body -> "referral"
        "team" in title || "team" in body -> "team"
        "kyc" in title || "kyc" in body -> "profile"
        else -> "home"
    }
}
