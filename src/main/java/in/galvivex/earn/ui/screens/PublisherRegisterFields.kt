/*
 * Renders the contact step as a composable object. Its constructor captures the API, the coroutine
 * scope and the state holders, and invoke() draws, top to bottom, a mobile field, an email field,
 * an optional error notice, the send-code button and the referral row. Each field edit writes
 * straight into its shared state, so the button's enabled check sees the filtered value on the
 * next recomposition. Clicking the button runs a SendCodeAction built from these same holders,
 * including the pending, code, verified, step and resend-timer states.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.ui.IconField
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.theme.rose

import kotlinx.coroutines.CoroutineScope

/** Contact step of the publisher registration screen: mobile and email fields, the
 *  send-code button and the referral row, all backed by state owned by
 *  `PublisherRegisterScreen`. */
internal class PublisherRegisterFields(
    private val mobileState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val scope: CoroutineScope,
    private val api: EarnApi,
    private val pendingState: MutableState<String?>,
    private val sentToState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val verifiedState: MutableState<String?>,
    private val stepState: MutableState<Int>,
    private val setReferral: (code: String?, name: String?) -> Unit,
    private val errorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
    private val resendInState: MutableIntState,
    private val referralCodeState: MutableState<String?>,
    private val referralNameState: MutableState<String?>,
    private val referralErrorState: MutableState<String?>,
) {
    /** Draws the contact fields and the send-code button. */
    @Composable
    operator fun invoke() {
        // Each edit keeps only digits, at most ten. For example, "+91 98765-43210" becomes
        // "9198765432". The button needs exactly ten digits.
        var mobile by mobileState
        IconField(
            label = "Mobile number", value = mobile,
            onValueChange = { mobile = it.filter(Char::isDigit).take(10) },
            icon = Icons.Outlined.Phone, placeholder = "Enter your mobile number",
            keyboardType = KeyboardType.Phone,
        )
        Spacer(Modifier.height(14.dp))
        // Edits are trimmed and cut to 191 characters. The button only checks that an '@' is
        // present, so no fuller address check happens here.
        var email by emailState
        IconField(
            label = "Email address", value = email,
            onValueChange = { email = it.trim().take(191) },
            icon = Icons.Outlined.Email, placeholder = "Enter your email address",
            keyboardType = KeyboardType.Email,
        )
        // The notice and its spacer appear only while an error message is set.
        errorState.value?.let { Spacer(Modifier.height(12.dp)); Notice(it, rose) }
        // The click handler is remembered, so one SendCodeAction is reused across recompositions
        // until a listed key changes. The button stays disabled while busy, and also until the
        // mobile number has 10 digits and the email contains '@'.
        PillButton(
            text = if (busyState.value) "Sending code…" else "Send verification code",
            onClick = remember(scope, api, emailState, mobileState, pendingState, sentToState, codeState, verifiedState, stepState) { SendCodeAction(scope = scope, busy = busyState, error = errorState, api = api, emailState = emailState, mobileState = mobileState, pendingState = pendingState, sentToState = sentToState, codeState = codeState, verifiedState = verifiedState, stepState = stepState, resendInState = resendInState) },
            modifier = Modifier.padding(top = 20.dp),
            enabled = !busyState.value && mobileState.value.length == 10 && emailState.value.contains('@'),
        )
        Spacer(Modifier.height(16.dp))
        // The referral row gets the current code, name and error values, and reports changes
        // through setReferral.
        ReferralApplyRow(api = api, code = referralCodeState.value, name = referralNameState.value, onChange = setReferral, error = referralErrorState.value)
    }
}
