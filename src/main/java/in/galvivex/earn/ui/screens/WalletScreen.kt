/*
 * Renders the wallet screen from data fetched by a loader keyed "wallet". The body is either a
 * pull-to-refresh summary list or, once showAll is set, the full history view `WalletContent`,
 * which gets the same loaded data, loader, tab filter and selection state. The selection state is
 * shared across both views, so tapping a history row in either view opens the one detail dialog
 * drawn at the end of `WalletScreen`. When the loaded data has no payout schedule, a chooser
 * dialog shows first; its completion sets a flag and reloads the data. `WalletBalanceCard` draws
 * each of the four period totals in the summary grid.
 */
package `in`.galvivex.earn.ui.screens

import androidx.activity.compose.BackHandler
import `in`.galvivex.earn.ui.ErrorState
import `in`.galvivex.earn.ui.Loading
import `in`.galvivex.earn.ui.SoftCard
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.HistoryRow
import `in`.galvivex.earn.data.WalletResponse
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.data.formatDateTime
import `in`.galvivex.earn.data.formatInr
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.FitText
import `in`.galvivex.earn.ui.IconBadge
import `in`.galvivex.earn.ui.rememberLoad
import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.BrandSoft
import `in`.galvivex.earn.ui.theme.Page
import `in`.galvivex.earn.ui.theme.Rose
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900
import `in`.galvivex.earn.ui.theme.Success
import java.time.Instant
import java.time.ZoneId

@Composable
fun WalletScreen(ctx: AppCtx) {
    // The loader is given `ctx.onExpired` and the fetch lambda, and is read below through `data`,
    // `loading`, `error` and `reload`. Every refresh path on this screen (pull, schedule chosen,
    // schedule card callback, error retry) goes through `reload`.
    val loader = rememberLoad(ctx.onExpired, key = "wallet") { apiCall { loadWallet(ctx) } }
    // The `MutableState` object itself is kept, not only a delegate, because `WalletContent`
    // receives it. A row picked in the full history then sets the same value that `selected`
    // reads, and the dialog at the end of this function opens for it.
    val selectedState = remember { mutableStateOf<HistoryRow?>(null) }
    var selected by selectedState
    // The tab of the full history, which "View all transactions" opens in place of the summary.
    val filter = remember { mutableStateOf("CREDIT") }
    // Starts false on each new composition of this screen, so the summary list is what shows
    // first.
    var showAll by remember { mutableStateOf(false) }
    // Enabled only while the full history is open, so Back returns to the summary there. With
    // showAll false this handler is off and Back goes to whatever handler is registered beneath
    // it.
    BackHandler(enabled = showAll) { showAll = false }
    // The first-time chooser shows until the agent picks a schedule.
    var scheduleChosen by remember { mutableStateOf(false) }
    // `let` yields null while nothing has loaded, and `== true` turns that null into false, so the
    // dialog never shows before data arrives. It shows when `payoutSchedule` is null or its
    // `schedule` is null. For example, data with `payoutSchedule = null` gives true, and with
    // `scheduleChosen` still false the dialog opens. `scheduleChosen` keeps it closed during the
    // reload that follows a pick.
    if (loader.data?.let { it.payoutSchedule?.schedule == null } == true && !scheduleChosen) {
        // The flag is set before `reload()` so the dialog leaves at once, without waiting for the
        // new data to carry the schedule.
        PayoutScheduleDialog(ctx.api, ctx.onExpired) { scheduleChosen = true; loader.reload() }
    }

    Column(Modifier.fillMaxSize().background(Page)) {
        Box(Modifier.fillMaxWidth().background(Color.White)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Wallet", modifier = Modifier.weight(1f),
                    color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold,
                )
                // The header chip opens the web page at "/wallet/bank" through `ctx.openWeb`, with
                // "UPI details" as the second argument. It is shown whether or not wallet data has
                // loaded.
                Row(
                    Modifier.clip(RoundedCornerShape(10.dp)).background(BrandSoft)
                        .clickable { ctx.openWeb("/wallet/bank", "UPI details") }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("UPI details", color = Brand, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Icon(Icons.Outlined.ChevronRight, null, Modifier.size(16.dp), tint = Brand)
                }
            }
        }
        HorizontalDivider(thickness = 1.dp, color = Color(0xFFCBD5E1))
        // Read once per composition so both branches below, and every item in the list, see the
        // same snapshot of the loaded data.
        val w = loader.data
        // The full-history branch has no pull-to-refresh. In the summary branch the refresh
        // indicator shows only when a reload runs while data is already on screen. The first load
        // has `w == null`, so it is shown by the Loading item instead, and two spinners never
        // appear together.
        if (showAll) Box(Modifier.fillMaxSize()) { WalletContent(w, loader, filter, selectedState) }
        else PullToRefreshBox(
            isRefreshing = loader.loading && w != null,
            onRefresh = loader::reload,
            modifier = Modifier.fillMaxSize(),
        ) {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Without data the list holds a single item. Loading takes precedence over an
                // error. If neither is set, the item is empty and the screen stays blank under the
                // header.
                if (w == null) {
                    item {
                        when {
                            loader.loading -> Loading()
                            // Retrying from the error state calls the same `reload` as
                            // pull-to-refresh.
                            loader.error != null -> ErrorState(loader.error!!, loader::reload)
                        }
                    }
                } else {
                    // The promo banner is static. It appears only once data has loaded, as the
                    // first card of the list.
                    item {
                        Box(
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                                .background(GoldBgC).border(1.dp, Color(0xFFEAD7A8), RoundedCornerShape(10.dp))
                                .padding(12.dp)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(
                                    Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)).background(GoldC),
                                    contentAlignment = Alignment.Center,
                                ) { Icon(Icons.Outlined.Payments, null, Modifier.size(22.dp), tint = Color(0xFF6A4A00)) }
                                Spacer(Modifier.width(12.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        "PLAY to EARN!", style = TextStyle(
                                            Slate900, 17.sp, FontWeight.Bold, letterSpacing = 0.6.sp
                                        )
                                    )
                                    Text(
                                        "Complete tasks & earn cash instantly.",
                                        style = TextStyle(Color(0xFF6A6A6A), 12.5.sp),
                                    )
                                }
                            }
                        }
                    }
                    item {
                        Column(
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Brand)
                                .padding(horizontal = 18.dp, vertical = 20.dp),
                        ) {
                            // The heading is picked in order. A positive `referralSharePct` always
                            // gives "You Earned Today", even when a live window exists. Otherwise
                            // a non-null window gives "Live Earnings · from – to", and only the
                            // start is formatted with `expectedDurationSeconds = 600`. With a
                            // share of 0 and no window, the heading is "Today's Practice". The
                            // amount and task count below are the same in all three cases.
                            val live = earningsLiveWindow()
                            Text(
                                if (w.referralSharePct > 0) "You Earned Today"
                                else if (live != null) {
                                    val (from, to) = live
                                    "Live Earnings · " +
                                        formatLiveWindow(from, expectedDurationSeconds = 600) +
                                        " – " + formatLiveWindow(to)
                                } else "Today's Practice",
                                style = TextStyle(Color.White.copy(alpha = 0.85f), 12.5.sp, FontWeight.SemiBold),
                            )
                            Text(
                                formatInr(w.todayEarnedPaise), style = TextStyle(
                                    Color.White, 34.sp, FontWeight.Bold, letterSpacing = (-0.5).sp
                                ),
                            )
                            Spacer(Modifier.height(2.dp))
                            Text(
                                "${w.todayTasksDone} tasks done today",
                                style = TextStyle(Color.White.copy(alpha = 0.85f), 11.5.sp)
                            )
                        }
                    }
                    // Zero or negative `referralSharePct` drops the whole referral card, matching
                    // the heading choice above.
                    if (w.referralSharePct > 0) {
                        item {
                            Row(
                                Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Color.White)
                                    .border(1.dp, Color(0xFFE5E7EB), RoundedCornerShape(18.dp)).padding(14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        "Referral Share", style = TextStyle(
                                            Slate900, 13.5.sp, FontWeight.Bold
                                        )
                                    )
                                    Text(
                                        "${w.referredUsers} users referred · ${w.referralSharePct}% of their earnings",
                                        style = TextStyle(Slate500, 12.sp),
                                    )
                                }
                                // Dividing by 100.0 gives rupees as a Double, shown with four
                                // decimals rather than through `formatInr`, so sub-rupee shares
                                // stay visible. For example, `referralSharePaise` 12345 is shown
                                // as "₹123.4500".
                                Text(
                                    "₹" + String.format("%.4f", w.referralSharePaise / 100.0),
                                    style = TextStyle(Brand, 15.sp, FontWeight.Bold),
                                )
                            }
                        }
                    }
                    item {
                        Column(
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color.White)
                                .border(1.dp, Color(0xFFE5E7EB), RoundedCornerShape(16.dp)),
                        ) {
                            Column(
                                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Text(
                                    "Wallet Balance",
                                    style = TextStyle(Slate500, 11.5.sp, FontWeight.Bold),
                                )
                                Text(
                                    formatInr(w.balancePaise), style = TextStyle(
                                        Slate900, 32.sp, FontWeight.ExtraBold, letterSpacing = (-0.5).sp
                                    )
                                )
                                Row(
                                    Modifier.padding(top = 6.dp).clip(RoundedCornerShape(8.dp))
                                        .background(Color(0xFFEAFBF1)).padding(horizontal = 10.dp, vertical = 4.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Icon(Icons.Outlined.AccountBalanceWallet, null, Modifier.size(13.dp), tint = Success)
                                    Spacer(Modifier.width(5.dp))
                                    Text(
                                        "Available for Payout", style = TextStyle(
                                            Success, 11.sp, FontWeight.Bold
                                        )
                                    )
                                }
                            }
                        }
                    }
                    item {
                        // A lazy grid nested inside a LazyColumn item must have a bounded height,
                        // because the outer list measures its items with unlimited height. Under
                        // that bound the grid takes the height of its two rows of two cards with a
                        // 10dp gap, at any font scale. Scrolling is turned off so drags go to the
                        // outer list.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(2),
                            modifier = Modifier.fillMaxWidth().heightIn(max = 1000.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            userScrollEnabled = false,
                        ) {
                            // The four cards fill the two fixed columns in order: Total and Month
                            // on the first row, Week and Year on the second.
                            item {
                                WalletBalanceCard(
                                    "Total Earned",
                                    formatInr(w.totalEarnedPaise),
                                    "${w.tasksDone} tasks done",
                                    Icons.Outlined.AccountBalanceWallet
                                )
                            }
                            item {
                                WalletBalanceCard(
                                    "This Month",
                                    formatInr(w.monthEarnedPaise),
                                    "Since 1st ${monthName(Instant.now().epochSecond)}",
                                    Icons.Outlined.Payments
                                )
                            }
                            item {
                                WalletBalanceCard(
                                    "This Week",
                                    formatInr(w.weekEarnedPaise),
                                    "Last 7 days",
                                    Icons.Outlined.BarChart
                                )
                            }
                            item {
                                WalletBalanceCard(
                                    "This Year",
                                    formatInr(w.yearEarnedPaise),
                                    "${Instant.now().atZone(ZoneId.systemDefault()).year}",
                                    Icons.Outlined.CalendarToday,
                                )
                            }
                        }
                    }
                    // The schedule card appears only when the server sent schedule info, including
                    // the case where `schedule` is null and the chooser dialog is also showing.
                    // Its callback reloads the wallet.
                    w.payoutSchedule?.let { info ->
                        item {
                            SoftCard(Modifier.fillMaxWidth()) { PayoutScheduleCardBody(ctx.api, info, ctx.onExpired) { loader.reload() } }
                        }
                    }
                    item {
                        Column(
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color.White)
                                .border(1.dp, Color(0xFFE5E7EB), RoundedCornerShape(16.dp))
                        ) {
                            Text(
                                "Recent Earnings",
                                modifier = Modifier.padding(16.dp),
                                style = TextStyle(Slate900, 15.5.sp, FontWeight.Bold),
                            )
                            // Only the first three rows are shown, in the order the server
                            // returned them. A divider goes before every row but the first, so
                            // three rows get two dividers. An empty history leaves just the title
                            // and the "View all" link.
                            w.history.take(3).forEachIndexed { i, row ->
                                if (i > 0)
                                    HorizontalDivider(
                                        Modifier.padding(horizontal = 16.dp),
                                        thickness = 1.dp,
                                        color = Color(0xFFECF0F4)
                                    )
                                // Tapping a tile stores the row in the shared selection, which
                                // opens the detail dialog below.
                                HistoryTile(row, onClick = { selected = row })
                            }
                            HorizontalDivider(thickness = 1.dp, color = Color(0xFFE5E7EB))
                            // Switches this screen to the full history. Back or a later `showAll =
                            // false` returns to the summary, with its list rebuilt.
                            Row(
                                Modifier.fillMaxWidth().clickable { showAll = true }.padding(14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(Icons.Outlined.AccessTime, null, Modifier.size(16.dp), tint = Brand)
                                Spacer(Modifier.width(6.dp))
                                Text(
                                    "View all transactions →",
                                    style = TextStyle(Brand, 13.5.sp, FontWeight.Bold),
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is drawn outside the Column, so it can open from either the summary or the full
    // history. Both the dismiss action and Close clear the selection, the only way it closes.
    selected?.let { h ->
        AlertDialog(
            onDismissRequest = { selected = null },
            confirmButton = { TextButton(onClick = { selected = null }) { Text("Close") } },
            title = { Text(h.label, fontSize = 19.sp, fontWeight = FontWeight.Bold) },
            text = {
                Column(Modifier.fillMaxWidth()) {
                    Text(h.detail, color = Slate900, fontSize = 14.5.sp)
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "Transaction Reference: ${h.txnRef}",
                        color = Slate500, fontSize = 12.5.sp
                    )
                    Text(
                        "Date & Time: ${formatDateTime(h.createdAt)}",
                        color = Slate500, fontSize = 12.5.sp
                    )
                    Spacer(Modifier.height(8.dp))
                    // Only the kind "CREDIT" gets a plus sign and green text. Any other kind gets
                    // a minus sign and the Rose colour. For example, kind "DEBIT" with 5000 paise
                    // reads "Amount: −" followed by `formatInr(5000)`.
                    Text(
                        "Amount: ${if (h.kind == "CREDIT") "+" else "−"}${formatInr(h.amountPaise)}",
                        color = if (h.kind == "CREDIT") Color(0xFF16A34A) else Rose,
                        fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    )
                }
            },
            shape = RoundedCornerShape(20.dp),
        )
    }
}

/**
 * One summary card: a title with an icon badge, a large amount, and a one-line caption. The amount
 * and caption arrive as ready-formatted strings, so the card does no number formatting of its own.
 */
@Composable
fun WalletBalanceCard(
    title: String,
    amount: String,
    subtitle: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied before clip, border and padding, so any size it sets covers
    // the whole card including its border, and the 14dp padding stays inside.
    Box(
        modifier.clip(RoundedCornerShape(18.dp)).background(Color.White)
            .border(1.dp, Color(0xFFE8EDF2), RoundedCornerShape(18.dp)).padding(14.dp)
    ) {
        Column {
            // SpaceBetween pins the title to the start and the badge to the end, however long the
            // title is.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(title, color = Slate500, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                IconBadge(icon, Brand, BrandSoft, 32.dp, 18.dp, false)
            }
            Spacer(Modifier.height(8.dp))
            // The amount goes through `FitText` with `maxSize = 22.sp` rather than a plain Text,
            // as these are the numbers that most vary in length between cards.
            FitText(
                amount,
                maxSize = 22.sp,
                color = Slate900,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(2.dp))
            // The subtitle is kept to one line so all four cards stay the same height.
            Text(subtitle, color = Slate500, fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
