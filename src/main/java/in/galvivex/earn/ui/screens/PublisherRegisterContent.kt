/*
 * Shows the publisher sign-up form, with fields for name, password and its confirmation, an
 * optional payout schedule picker, a referral row and a legal-consent checkbox. Each field's value
 * lives in a remembered state local to this composable. The button's enabled condition repeats the
 * form checks. Tapping it sets busy, so the button disables, then launches PublisherCompleteJob
 * with those states plus the caller's verified, referralCode and created states. The job reports
 * back through those same states.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.PublisherRegisterRequest
import `in`.galvivex.earn.data.ScheduleChoices
import `in`.galvivex.earn.ui.IconField
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.theme.rose
import `in`.galvivex.earn.ui.theme.slate500
import `in`.galvivex.earn.ui.theme.slate900

import kotlinx.coroutines.launch

/** The publisher registration form: the last step, after the email is verified. */
@Composable
internal fun PublisherRegisterContent(
    api: EarnApi,
    verified: MutableState<String?>,
    choices: ScheduleChoices?,
    referralCode: MutableState<String?>,
    referrerName: String?,
    setReferral: (String?, String?) -> Unit,
    created: MutableState<Pair<String, String?>?>,
) {
    // Jobs launched from this scope are tied to this composable and are cancelled when it leaves
    // the composition.
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    // Stays null until the user picks an option, and it gates the button only when choices is
    // non-null.
    val payout = remember { mutableStateOf<String?>(null) }
    val agree = remember { mutableStateOf(false) }
    // Any non-null value opens LegalDialog below, and dismissing the dialog sets it back to null.
    val legalId = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }

    // Input is cut to 100 characters, so pasting 120 characters keeps only the first 100.
    IconField(
        label = "Full name",
        value = name.value,
        onValueChange = { name.value = it.take(100) },
        icon = Icons.Outlined.PersonOutline,
        placeholder = "Enter your full name",
    )

    Spacer(Modifier.height(14.dp))
    IconField(
        label = "Password", value = password.value,
        onValueChange = { password.value = it },
        icon = Icons.Outlined.Lock, placeholder = "Create a password",
        keyboardType = KeyboardType.Password,
    )
    Text(
        "At least 8 characters, with a letter and a number.",
        color = slate500, fontSize = 13.sp,
        modifier = Modifier.padding(top = 8.dp, bottom = 14.dp),
    )
    IconField(
        label = "Confirm password", value = confirm.value,
        onValueChange = { confirm.value = it },
        icon = Icons.Outlined.Lock, placeholder = "Re-enter your password",
        keyboardType = KeyboardType.Password,
    )
    // The mismatch warning stays hidden while confirm is empty, so an untouched field is not
    // flagged.
    if (confirm.value.isNotEmpty() && confirm.value != password.value) {
        Text(
            "Passwords do not match.", color = rose, fontSize = 13.sp,
            modifier = Modifier.padding(top = 6.dp),
        )
    }

    // Payout schedule: the picker and its terms only show when choices are available.
    if (choices != null) {
        Text(
            "How often do you want to be paid?", fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp, color = slate900,
            modifier = Modifier.padding(top = 18.dp, bottom = 10.dp),
        )
        // Any value this picker reports becomes payout.value, which fills the last condition of
        // the button's enabled check.
        PayoutSchedulePicker(
            options = choices.options,
            selected = payout.value,
            onChange = { payout.value = it },
        )
        Spacer(Modifier.height(10.dp))
        PayoutTermsBox(choices.terms)
    }

    Spacer(Modifier.height(14.dp))
    // The current referral code and referrer name are passed down, and changes come back through
    // setReferral.
    ReferralApplyRow(api, referralCode.value, referrerName, setReferral)

    Row(
        Modifier.padding(top = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both the checkbox and the plain-text parts of the label flip agree.
        Checkbox(checked = agree.value, onCheckedChange = { agree.value = it })
        // Each pair holds a text segment and an optional path. A null path marks plain text that
        // toggles agreement, and a path is handed to onOpen.
        LegalLinks(
            listOf(
                "I agree to the " to null,
                "Terms & Conditions" to "/legal/terms",
                ", the " to null,
                "Publisher Terms" to "/legal/publisher",
                " and the " to null,
                "Privacy Policy" to "/legal/privacy",
                "." to null,
            ),
            onOpen = remember { OpenLegalAction(legalId) },
            onPlainClick = { agree.value = !agree.value },
        )
    }

    // The dialog is shown for as long as legalId holds a value, and its dismiss callback clears
    // that value.
    legalId.value?.let { LegalDialog(it) { legalId.value = null } }

    // Filled by the job on failure and cleared on each new tap.
    error.value?.let {
        Spacer(Modifier.height(8.dp))
        Notice(it, rose)
    }
    // For example, name "Ana", password and confirm "abc12345" (8 characters), agree checked and
    // no choices enable the button. Once busy is true, the button stays disabled until the job
    // clears busy.
    PillButton(
        text = if (busy.value) "Creating your account…" else "Join now",
        onClick = {
            busy.value = true; error.value = null
            // The job stores the token and the new publisher ID in `created` on success, the error
            // otherwise, and clears busy after either.
            scope.launch { PublisherCompleteJob(api, verified, name, password, confirm, agree, payout, referralCode, created, error, busy)(this) }
        },
        enabled = !busy.value && name.value.isNotBlank() && password.value.length >= 8 &&
            confirm.value == password.value && agree.value &&
            // A real payout choice must be picked before joining.
            (choices == null || payout.value != null),
        modifier = Modifier.padding(top = 16.dp),
    )
}
