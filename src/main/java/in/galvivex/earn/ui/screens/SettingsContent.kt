/*
 * Builds the settings menu from the user's publisher flag, then emits each entry as a MenuRow,
 * followed by a push-notification row and an update-check row. Entries open either a web page
 * through ctx.openWeb, with a path and a title, or an in-app route through ctx.open. The push row
 * asks PushManager for the permission state to pick its trailing label. The update row reads
 * Updates.checking for its label and again on tap, so that a second check is not launched in the
 * given scope.
 */
package `in`.galvivex.earn.ui.screens

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.OndemandVideo
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.School
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import `in`.galvivex.earn.BuildConfig
import `in`.galvivex.earn.push.PushManager
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.Updates
import `in`.galvivex.earn.ui.theme.brand
import `in`.galvivex.earn.ui.theme.brandSoft
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SettingsContent(ctx: AppCtx, context: Context, scope: CoroutineScope) {
    // This value only drives the label; the click handler reads Updates.checking again at tap time
    // instead of using this captured value.
    val updateChecking = Updates.checking
    data class MenuItem(val icon: ImageVector, val label: String, val onClick: () -> Unit)
    // listOfNotNull drops the null Refer & Earn slot for publishers, so publishers get 9 entries
    // and everyone else gets 10.
    val items = listOfNotNull(
        MenuItem(Icons.Outlined.School, "Digital Skills") { ctx.openWeb("/courses", "Digital Skills") },
        MenuItem(Icons.Outlined.OndemandVideo, "Live Masterclasses") { ctx.openWeb("/courses/live", "Live Classes") },
        MenuItem(Icons.Outlined.AccountBalance, "Bank Account (UPI)") { ctx.openWeb("/wallet/bank", "UPI details") },
        MenuItem(Icons.Outlined.Payments, if (ctx.isPublisher) "Earnings" else "My Earning") { ctx.openWeb("/earnings", if (ctx.isPublisher) "Earnings" else "My Earning") },
        if (ctx.isPublisher) MenuItem(Icons.Outlined.Campaign, "My Campaigns") { ctx.openWeb("/my-campaigns", "My Campaigns") }
        else MenuItem(Icons.Outlined.Campaign, "Campaigns") { ctx.open("campaigns?category=") },
        if (!ctx.isPublisher) MenuItem(Icons.Outlined.CardGiftcard, "Refer & Earn") { ctx.open("referral") } else null,
        MenuItem(Icons.Outlined.Notifications, "Notifications") { ctx.open("notifications") },
        MenuItem(Icons.Outlined.Lock, "Change Password") { ctx.openWeb("/account/change-password", "Change Password") },
        MenuItem(Icons.Outlined.SupportAgent, "Raise a Query") { ctx.open("support") },
        MenuItem(Icons.Outlined.ConfirmationNumber, "My Support Tickets") { ctx.open("support") }
    )
    // A divider goes only between entries: 10 items give 9 dividers, and none follows the last
    // one.
    items.forEachIndexed { index, item ->
        MenuRow(item.icon, item.label, brand, brandSoft, onClick = item.onClick)
        if (index < items.lastIndex) HorizontalDivider(color = Color(0xFFEEF1F5))
    }
    // This divider separates the menu list from the push row, which the loop's last item does not
    // get.
    HorizontalDivider(color = Color(0xFFEEF1F5))
    // The trailing label reads "Enabled" when PushManager reports permission, otherwise "Turn On";
    // tapping opens the notification settings.
    MenuRow(
        Icons.Outlined.Notifications, "Push Notifications", brand, brandSoft,
        trailing = if (PushManager.isPermissionGranted(context)) "Enabled" else "Turn On",
        onClick = { PushManager.openNotificationSettings(context) }
    )
    HorizontalDivider(color = Color(0xFFEEF1F5))
    // The trailing label always shows the installed version name from BuildConfig.
    MenuRow(
        Icons.Outlined.SystemUpdate, if (updateChecking) "Checking…" else "Check for Updates", brand, brandSoft,
        trailing = "v${BuildConfig.VERSION_NAME}",
        onClick = {
            // Skip while a check is already running
            if (!Updates.checking) scope.launch { checkUpdates(ctx) }
        }
    )
}
