/*
 * Shows the payout-schedule choice in two places. The first is a first-run modal dialog that loads
 * the schedule info itself and cannot be closed without saving a choice. The second is an
 * account-card body that gets loaded info from its caller and lets the user change the schedule.
 * Both use a stateless radio-card picker, which reports taps as the option's value string, and a
 * conditions box for the terms. Each screen keeps its selection, busy flag and message in
 * remembered state. Saves run in a coroutine from the composition scope and get the state holders
 * themselves, so they can update them when the request ends.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.EventAvailable
import androidx.compose.material.icons.outlined.EventRepeat
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.PayoutScheduleInfo
import `in`.galvivex.earn.data.ScheduleOption
import `in`.galvivex.earn.data.SessionExpired
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.SoftButton
import `in`.galvivex.earn.ui.theme.amber
import `in`.galvivex.earn.ui.theme.amberSoft
import `in`.galvivex.earn.ui.theme.brand
import `in`.galvivex.earn.ui.theme.brandSoft
import `in`.galvivex.earn.ui.theme.rose
import `in`.galvivex.earn.ui.theme.slate200
import `in`.galvivex.earn.ui.theme.slate500
import `in`.galvivex.earn.ui.theme.slate900

import kotlinx.coroutines.launch

// --- Reusable schedule list (cards) -------------------------------------------

/** The schedule options as stacked radio cards. */
@Composable
fun PayoutSchedulePicker(
    options: List<ScheduleOption>,
    selected: String?,
    onChange: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // A card counts as selected only when its value equals `selected`. A null or unmatched
        // `selected` highlights no card, and options sharing a value would highlight together.
        options.forEach { option ->
            val selectedRow = selected == option.value
            // The clip comes before background and border so the fill and ripple follow the 14dp
            // corners. `selectable` with `Role.RadioButton` gives radio semantics, and tapping the
            // already-selected card still calls `onChange` with the same value.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color.White)
                    .border(
                        width = if (selectedRow) 2.dp else 1.dp,
                        color = if (selectedRow) brand else slate200,
                        shape = RoundedCornerShape(14.dp)
                    )
                    .selectable(
                        selected = selectedRow,
                        role = Role.RadioButton,
                        onClick = { onChange(option.value) }
                    )
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icon badge.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(11.dp))
                        .background(if (selectedRow) brand else Color(0xFFF1F4F8)),
                    contentAlignment = Alignment.Center
                ) {
                    // "WEEKLY" and "FORTNIGHTLY" get their own icons, and every other value falls
                    // through to the month icon. The description is null because the title text
                    // beside it carries the meaning.
                    Icon(
                        imageVector = when (option.value) {
                            "WEEKLY" -> Icons.Outlined.EventRepeat
                            "FORTNIGHTLY" -> Icons.Outlined.DateRange
                            else -> Icons.Outlined.CalendarMonth
                        },
                        contentDescription = null,
                        tint = if (selectedRow) Color.White else slate500,
                        modifier = Modifier.size(22.dp)
                    )
                }
                // `weight(1f)` gives the text column all width left after the badge, which pushes
                // the radio dot to the end edge.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 12.dp)
                ) {
                    Text(option.title, color = slate900, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    // Backticks are needed because `when` is a Kotlin keyword.
                    Text(option.`when`, color = slate500, fontSize = 14.sp)
                }
                // Radio dot.
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .border(width = 2.dp, color = if (selectedRow) brand else Color(0xFFCBD5E1), shape = CircleShape)
                        .padding(4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The 20dp ring with 4dp padding leaves 12dp inside, and the 10dp filled dot
                    // is centred there only for the selected card.
                    if (selectedRow) {
                        Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(brand))
                    }
                }
            }
        }
    }
}

/** Soft amber “Payout conditions” box listing the payout terms. */
@Composable
fun PayoutTermsBox(terms: List<String>) {
    // An empty list renders nothing, not even the heading, so callers can pass terms without
    // checking them first.
    if (terms.isEmpty()) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(amberSoft)
            .padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.Info, contentDescription = null, tint = amber, modifier = Modifier.size(18.dp))
            Text(
                "Payout conditions",
                modifier = Modifier.padding(start = 6.dp),
                color = Color(0xFF334155),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        // Each term becomes its own Text with a bullet and two spaces in front, spaced 4dp below
        // the previous line.
        terms.forEach { term ->
            Text(
                text = "•  $term",
                modifier = Modifier.padding(top = 4.dp),
                color = Color(0xFF334155),
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        }
    }
}

// --- First-time chooser (non-dismissible) -------------------------------------

/**
 * First-time chooser. Non-dismissible — the only way out is choosing a schedule.
 * Saving the choice reports back through [onDone].
 */
@Composable
fun PayoutScheduleDialog(
    api: EarnApi,
    onExpired: () -> Unit,
    onDone: () -> Unit,
) {
    // Coroutines launched here belong to the dialog's composition, so a save still running when
    // the dialog leaves composition is cancelled.
    val scope = rememberCoroutineScope()
    // Fetched when the dialog opens.
    var info by remember { mutableStateOf<PayoutScheduleInfo?>(null) }
    var selected by remember { mutableStateOf<String?>(null) }
    // Busy and error are held as `MutableState` objects with delegated vars on top. The save
    // function receives the holders and can write them after it resumes.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    // `attempt` is the `LaunchedEffect` key. Bumping it from "Try again" cancels any load in
    // flight and starts a fresh one.
    var attempt by remember { mutableStateOf(0) }

    // The effect runs first with attempt 0, then once per retry. Success stores the info and
    // clears `error`. `SessionExpired` only calls `onExpired`, while any other failure stores its
    // message, or a fallback text when the message is null.
    LaunchedEffect(attempt) {
        apiCall { fetchPayoutSchedule(api) }
            .onSuccess { info = it; error = null }
            .onFailure {
                if (it is SessionExpired) onExpired() else error = it.message ?: "Couldn't load. Check your internet."
            }
    }

    // The empty dismiss callback and both dismiss flags set to false keep the dialog open.
    // `usePlatformDefaultWidth = false` lets the content's own width and 16dp margin decide the
    // size.
    Dialog(
        onDismissRequest = { /* non-dismissible: first-time, must choose */ },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // Modifier order matters here. The outer 16dp padding acts as a margin, and the height is
        // capped at 640dp. Scrolling sits inside the clipped white card, so the 20dp inner padding
        // scrolls along with the content.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
                .heightIn(max = 640.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(Color.White)
                .verticalScroll(rememberScrollState())
                .padding(20.dp)
        ) {
            Text("Choose your payout schedule", color = slate900, fontSize = 21.sp, fontWeight = FontWeight.Bold)
            Text(
                "Withdrawals are now automatic. Your approved " +
                    "earnings are requested for payout on your payout day. Choose how often you want to be paid.",
                modifier = Modifier.padding(top = 4.dp, bottom = 14.dp),
                color = slate500, fontSize = 14.sp
            )

            // A local copy is taken because smart casts do not work on a delegated var.
            val data = info
            // Before the info arrives there are two states: an error with a retry button, or
            // "Loading…". Retrying does not clear `error`, so the notice stays up until a load
            // succeeds.
            if (data == null) {
                val err = error
                if (err != null) {
                    Notice(err, rose)
                    SoftButton(
                        "Try again",
                        { attempt++ },
                        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                        height = 46.dp
                    )
                } else {
                    Text("Loading…", color = slate500)
                }
            } else {
                // `selected` starts null, so Continue stays disabled until a card is tapped.
                PayoutSchedulePicker(
                    options = data.options,
                    selected = selected,
                    onChange = { selected = it }
                )
                // Once the info is loaded, a non-null `error` can only come from a failed save,
                // and it shows under the picker.
                error?.let { Spacer(Modifier.height(10.dp)); Notice(it, rose) }

                // Setting `busy` before the launch disables the button and shows "Saving…" at
                // once, which blocks a double submit. The null guard matches the `enabled`
                // condition.
                PillButton(
                    if (busy) "Saving…" else "Continue",
                    onClick = {
                        val value = selected ?: return@PillButton
                        busy = true
                        error = null
                        // An expired session goes to `onExpired`; any other failure shows its message.
                        // `busy` is cleared after every outcome.
                        scope.launch { saveDialogPayoutSchedule(api, value, onDone, onExpired, errorState, busyState) }
                    },
                    modifier = Modifier.padding(top = 14.dp),
                    enabled = selected != null && !busy,
                    false
                )

                Spacer(Modifier.height(14.dp))
                // The terms sit below the Continue button, after a 14dp gap.
                PayoutTermsBox(data.terms)
            }
        }
    }
}

// --- Account card body (edit/change) ------------------------------------------

/**
 * Payout-schedule card body. Shows the current schedule as a green summary plus a
 * way to change it; the save button stays disabled until the selection differs
 * from the current schedule.
 */
@Composable
fun PayoutScheduleCardBody(
    api: EarnApi,
    info: PayoutScheduleInfo,
    onExpired: () -> Unit,
    onSaved: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // "No schedule set" starts straight in edit mode (no frozen green summary).
    val editingState = remember { mutableStateOf(info.schedule == null) }
    var editing by editingState
    // This is keyed on `info.schedule`, so new info with a different schedule resets the selection
    // to it. Example: for a current "WEEKLY" schedule, `selected` starts as "WEEKLY" and saving
    // stays disabled until another card is tapped.
    var selected by remember(info.schedule) { mutableStateOf(info.schedule) }
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    // A true second value draws the notice in brand colour, and false draws it in rose.
    val noticeState = remember { mutableStateOf<Pair<String, Boolean>?>(null) } // text, isSuccess
    var notice by noticeState

    Text("Payout schedule", color = slate900, fontSize = 21.sp, fontWeight = FontWeight.Bold)
    Text(
        "Withdrawals are automatic. You don't need to request them.",
        modifier = Modifier.padding(top = 2.dp), color = slate500, fontSize = 14.sp
    )

    // Current schedule summary (green) — frozen, non-editable.
    if (info.schedule != null) {
        // This summary depends only on `info`, not on `selected` or `editing`, so it keeps showing
        // the saved schedule while the picker is open.
        Row(
            modifier = Modifier
                .padding(top = 12.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(brandSoft)
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Outlined.EventAvailable, contentDescription = null, tint = brand, modifier = Modifier.size(26.dp))
            Column(modifier = Modifier.padding(start = 10.dp)) {
                Text(
                    "${info.title} · ${info.`when`}",
                    color = Color(0xFF065F46), fontSize = 15.sp, fontWeight = FontWeight.SemiBold
                )
                // The next-payout line appears only when the info has a next label.
                info.nextLabel?.let {
                    Text("Next payout day: $it", color = Color(0xFF065F46), fontSize = 14.sp)
                }
            }
        }
    }

    // `editing` switches between the picker with its save button and a single "Change schedule"
    // button.
    if (editing) {
        Spacer(Modifier.height(12.dp))
        PayoutSchedulePicker(info.options, selected, onChange = { selected = it })
        // Save payout schedule — enabled only when the selection differs from the current schedule.
        PillButton(
            if (busy) "Saving…" else if (info.schedule == null) "Save payout schedule" else "Save new schedule",
            onClick = {
                val value = selected ?: return@PillButton
                busy = true
                notice = null
                // On success the picker is left before `onSaved`, so the success notice shows under
                // the "Change schedule" button. An expired session sets no notice and goes to
                // `onExpired` instead.
                scope.launch { savePayoutSchedule(api, value, onSaved, noticeState, editingState, onExpired, busyState) }
            },
            modifier = Modifier.padding(top = 12.dp),
            enabled = selected != null && selected != info.schedule && !busy,
            false,
            height = 48.dp
        )
        // This hint appears only when an existing schedule is being replaced, not when the first
        // one is set.
        if (info.schedule != null) {
            Text(
                "A new schedule starts from its next payout day.",
                modifier = Modifier.padding(top = 6.dp), color = slate500, fontSize = 12.sp
            )
        }
    } else {
        // Opening the picker leaves `selected` on the current schedule, so the save button stays
        // disabled until a different card is picked.
        SoftButton(
            "Change schedule",
            onClick = { editing = true },
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            height = 46.dp
        )
    }
    // The notice sits outside both branches. Failures therefore show under the picker, and success
    // messages show after the picker closes.
    notice?.let {
        Spacer(Modifier.height(10.dp))
        Notice(it.first, if (it.second) brand else rose)
    }

    Spacer(Modifier.height(12.dp))
    // The terms always close the card, and nothing is drawn when the list is empty.
    PayoutTermsBox(info.terms)
}
