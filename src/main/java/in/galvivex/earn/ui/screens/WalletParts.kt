/*
 * Provides the wallet screen's shared pieces. One part is India-time helpers for the 10 AM–10 PM
 * live-earnings window and its clock labels. The other is composables for balances, history tiles,
 * withdrawal rows and the credit/debit tab header. WalletSummary writes the chosen tab into a
 * MutableState its caller owns, and CreditRow and DebitRow write the tapped row into another, so
 * the caller decides what each selection shows. All time math uses the fixed Asia/Kolkata zone,
 * never the device's zone.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.HistoryRow
import `in`.galvivex.earn.data.WalletResponse
import `in`.galvivex.earn.data.WithdrawalDto
import `in`.galvivex.earn.data.formatDateTime
import `in`.galvivex.earn.data.formatInr
import `in`.galvivex.earn.ui.EarnCard
import `in`.galvivex.earn.ui.EmptyState
import `in`.galvivex.earn.ui.IconBadge
import `in`.galvivex.earn.ui.StatusChip
import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.BrandSoft
import `in`.galvivex.earn.ui.theme.Rose
import `in`.galvivex.earn.ui.theme.RoseSoft
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900
import `in`.galvivex.earn.ui.theme.Success
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/** The gold of the play-to-earn card and its background. */
internal val GoldC = Color(0xFFF5C04A)
internal val GoldBgC = Color(0xFFFFF8E6)

/**
 * A fixed zone makes the window and the clock labels the same on every device, whatever its own
 * time zone.
 */
private val IST = ZoneId.of("Asia/Kolkata")
/**
 * The start is inclusive and the end exclusive, because earningsLiveWindow tests with until.
 */
private val LIVE_START = LocalTime.of(10, 0)
private val LIVE_END = LocalTime.of(22, 0)
/**
 * Locale.ENGLISH keeps the AM/PM marker in English whatever the device language.
 */
private val CLOCK = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)

/**
 * Today's live-earnings window (10 AM to 10 PM, India time) as start and end epoch seconds, while
 * [now] is inside it; null outside it.
 */
internal fun earningsLiveWindow(now: Long = Instant.now().epochSecond): Pair<Long, Long>? {
    // The calendar day is taken in India time. So 19:00 UTC, which is 00:30 the next day in India,
    // counts as the next day.
    val today = Instant.ofEpochSecond(now).atZone(IST).toLocalDate()
    val start = today.atTime(LIVE_START).atZone(IST).toEpochSecond()
    val end = today.atTime(LIVE_END).atZone(IST).toEpochSecond()
    // At exactly 22:00:00 the time is outside the window and the result is null, while 10:00:00 is
    // inside it.
    return if (now in start until end) start to end else null
}

/**
 * The clock time of [epochSeconds] in India time. With [expectedDurationSeconds], the time is
 * rounded up to the next whole slot of that length: 10:03 with 600 s reads 10:10 AM.
 */
internal fun formatLiveWindow(epochSeconds: Long, expectedDurationSeconds: Int = 0): String {
    // This is ceiling division on epoch seconds, and the -1 keeps an exact slot boundary
    // unchanged: with 600 s, 10:10:00 stays 10:10. Slots count from the epoch, and India's +5:30
    // offset (19800 s) is a multiple of 600, so 600-s slots land on whole ten minutes of the India
    // clock. A zero or negative duration skips rounding.
    val t = if (expectedDurationSeconds > 0) (epochSeconds + expectedDurationSeconds - 1) / expectedDurationSeconds * expectedDurationSeconds else epochSeconds
    // The pattern gives labels such as "10:10 AM" or "9:05 PM", with no leading zero on the hour.
    return Instant.ofEpochSecond(t).atZone(IST).format(CLOCK)
}

/** The month of [epochSecond] in India time, in full: "December". */
internal fun monthName(epochSecond: Long): String =
    Instant.ofEpochSecond(epochSecond).atZone(IST).month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)

/** One history entry: credits in green with a plus, everything else in red with a minus. */
@Composable
internal fun HistoryTile(row: HistoryRow, onClick: () -> Unit) {
    // Only the exact string "CREDIT" counts as a credit; any other kind, including a different
    // case, is drawn as a debit.
    val credit = row.kind == "CREDIT"
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        if (credit) IconBadge(Icons.Outlined.ArrowDownward, Success, Success.copy(alpha = 0.12f), 36.dp, 18.dp)
        else IconBadge(Icons.Outlined.ArrowUpward, Rose, RoseSoft, 36.dp, 18.dp)
        Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
            Text(row.label, color = Slate900, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            Text(formatDateTime(row.createdAt), color = Slate500, fontSize = 12.sp)
        }
        // The debit prefix is the Unicode minus sign, not a hyphen. The amount is in paise and
        // goes to formatInr unchanged.
        Text((if (credit) "+" else "−") + formatInr(row.amountPaise), color = if (credit) Success else Rose, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/** Available, pending and paid amounts side by side, the amounts in [color] at [fontSize]. */
@Composable
internal fun Balances(availablePaise: Int, pendingPaise: Int, paidPaise: Int, color: Color, fontSize: TextUnit) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
        // The three columns have equal weight and always appear in this fixed order, even when an
        // amount is zero.
        listOf("Available" to availablePaise, "Pending" to pendingPaise, "Paid" to paidPaise).forEach { (label, paise) ->
            Column(Modifier.weight(1f)) {
                Text(formatInr(paise), color = color, fontSize = fontSize, fontWeight = FontWeight.Bold)
                Text(label, color = Slate500, fontSize = 12.sp)
            }
        }
    }
}

/** The head of the full history: balances, the payout account and the credit/debit tabs. */
@Composable
internal fun WalletSummary(response: WalletResponse, walletTab: MutableState<String>) {
    EarnCard(Modifier.fillMaxWidth().padding(top = 12.dp)) {
        Text("ALL TRANSACTIONS", color = Slate500, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        Balances(response.availablePaise, response.pendingPaise, response.paidPaise, Slate900, 16.sp)
        // The payout line is shown only when a payout method exists.
        response.payoutMethod?.let { Text("Payouts to UPI ${it.upiMasked}", Modifier.padding(top = 8.dp), color = Slate500, fontSize = 13.sp) }
        // The KYC notice is shown in Rose, and only when the response carries one.
        response.kycMessage?.let { Text(it, color = Rose, fontSize = 13.sp) }
    }
    Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The tab values match the "CREDIT" kind string that HistoryTile tests.
        listOf("CREDIT" to "Credits", "DEBIT" to "Debits").forEach { (value, label) ->
            val selected = walletTab.value == value
            // The clip comes before the background so the fill is a pill; RoundedCornerShape(50)
            // is 50 percent, which fully rounds the ends. The padding sits after clickable, so the
            // whole pill takes taps.
            Text(
                label,
                Modifier.weight(1f).clip(RoundedCornerShape(50)).background(if (selected) Brand else BrandSoft)
                    .clickable { walletTab.value = value }.padding(vertical = 8.dp),
                color = if (selected) Color.White else Brand, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
        }
    }
}

@Composable
internal fun CreditsEmpty() = EmptyState("No credits yet", "Approved leads are credited here.")

@Composable
internal fun DebitsEmpty() = EmptyState("No debits yet", "Payouts to your UPI account show here.")

/**
 * Tapping stores this row in selected, and DebitRow below does exactly the same.
 */
@Composable
internal fun CreditRow(row: HistoryRow, selected: MutableState<HistoryRow?>) = HistoryTile(row) { selected.value = row }

@Composable
internal fun DebitRow(row: HistoryRow, selected: MutableState<HistoryRow?>) = HistoryTile(row) { selected.value = row }

/** A payout request: reference, amount, state and the bank's UTR once paid. */
@Composable
internal fun WithdrawalRow(w: WithdrawalDto) {
    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // The cycle label is shown when present, with the withdrawal reference as the
            // fallback.
            Text(w.cycleLabel ?: w.ref, color = Slate900, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // The UTR suffix is added only when utr is non-null; otherwise only the date shows.
            Text(formatDateTime(w.createdAt) + (w.utr?.let { " · UTR $it" } ?: ""), color = Slate500, fontSize = 12.sp)
            // The reason line appears only when the withdrawal carries one.
            w.reason?.let { Text(it, color = Rose, fontSize = 12.sp) }
        }
        Column(horizontalAlignment = Alignment.End) {
            // The amount and status are right-aligned in their own column, beside the weighted
            // details column.
            Text(formatInr(w.amountPaise), color = Slate900, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            StatusChip(w.status)
        }
    }
}

/**
 * Adds 24dp of empty space, for use as a list's final item.
 */
@Composable
internal fun LastItem() = Spacer(Modifier.height(24.dp))
