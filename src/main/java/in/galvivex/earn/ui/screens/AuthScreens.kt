/*
 * Renders the password-recovery and password-setting screens, each keeping its form fields, busy
 * flag and error message in remembered Compose state. Network work runs in a coroutine from
 * rememberCoroutineScope. The screens pass MutableState holders, not just values, into that
 * coroutine, so it can update them and the screen recomposes. ForgotPasswordScreen replaces itself
 * with DoneScreen once its sent state holds a message. SetPasswordScreen first checks the link
 * token in a LaunchedEffect, then shows a loading view, an invalid-link view or the form. Form
 * sub-pages share AuthPage for the header, back handling and scrolling, and PasswordField for
 * masked input.
 */
package `in`.galvivex.earn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.IconField
import `in`.galvivex.earn.ui.Loading
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.SuccessBurst
import `in`.galvivex.earn.ui.WaveBackground
import `in`.galvivex.earn.ui.theme.brand
import `in`.galvivex.earn.ui.theme.brandSoft
import `in`.galvivex.earn.ui.theme.rose
import `in`.galvivex.earn.ui.theme.slate500
import `in`.galvivex.earn.ui.theme.slate900
import kotlinx.coroutines.launch

/**
 * Auth-flow screens:
 *  - ForgotPasswordScreen  : padlock illustration, email, "Send reset link".
 *  - DoneScreen            : centered success message.
 *  - ChangePasswordScreen  : password change with the current password carried over.
 *  - SetPasswordScreen     : activation / reset — set a password from a link token.
 */

/** Back header + scrollable box for form sub-pages. */
@Composable
private fun AuthPage(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
    // The system back gesture is routed to the same onBack as the header, so both ways of leaving
    // behave alike.
    BackHandler(onBack = onBack)
    // imePadding sits on the outer column, so the keyboard shrinks the area below the header. Only
    // the inner column scrolls, so the header stays in place while the fields move.
    Column(
        Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .imePadding(),
    ) {
        ScreenHeader(title, onBack)
        // Every child of content gets 14dp between it and the next, so callers add no spacers of
        // their own.
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) { content() }
    }
}

/**
 * The text lives with the caller through value and onChange. Only the reveal flag is local, so two
 * PasswordFields on one screen toggle independently.
 */
@Composable
fun PasswordField(label: String, value: String, onChange: (String) -> Unit) {
    var reveal by remember { mutableStateOf(false) }
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), label = { Text(label) },
        trailingIcon = { IconButton(onClick = { reveal = !reveal }) {
            Icon(if (reveal) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility, null) } },
        visualTransformation = if (reveal) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true,
    )
}

/** Centered success screen. */
@Composable
fun DoneScreen(title: String, message: String, button: String, onDone: () -> Unit) {
    // Back acts like the button and leaves through onDone, instead of returning to the form behind
    // this screen.
    BackHandler(onBack = onDone)
    WaveBackground {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp, vertical = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            SuccessBurst()
            Text(title, Modifier.padding(top = 12.dp), color = slate900, fontSize = 30.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(message, Modifier.padding(top = 10.dp), color = slate500, fontSize = 17.sp, lineHeight = 25.sp, textAlign = TextAlign.Center)
            PillButton(button, onDone, Modifier.padding(top = 32.dp))
        }
    }
}

/** Forgot password — email -> reset link, then a "check your email" screen. */
@Composable
fun ForgotPasswordScreen(api: EarnApi, onBack: () -> Unit) {
    // Each value is kept both as a holder and as a delegated var. The var is read and written by
    // the UI, and the holder is handed to the launched task.
    val emailState = remember { mutableStateOf("") }
    var email by emailState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val sentState = remember { mutableStateOf<String?>(null) }
    // sent is read-only here. Only code holding sentState can set it, which ends the form.
    val sent by sentState
    val scope = rememberCoroutineScope()

    // Once sent is non-null, DoneScreen is drawn and the function returns before the form and its
    // BackHandler are composed. The sent text becomes the DoneScreen message.
    sent?.let {
        DoneScreen("Check your email", it, "Back to login", onBack)
        return
    }
    BackHandler(onBack = onBack)
    WaveBackground {
        Column(Modifier.fillMaxSize().imePadding().verticalScroll(rememberScrollState())) {
            ScreenHeader("Forgot password", onBack)
            Column(Modifier.padding(horizontal = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // Big padlock with a small mail badge.
                Box(Modifier.padding(top = 28.dp), contentAlignment = Alignment.Center) {
                    // The three children stack in one Box: a 150dp tinted circle, the lock centred
                    // on it, and the mail badge aligned to the bottom-end corner. The offset then
                    // shifts the badge 6dp right and 18dp up.
                    Box(Modifier.size(150.dp).clip(CircleShape).background(brandSoft))
                    Icon(Icons.Outlined.Lock, null, Modifier.size(86.dp), tint = brand)
                    Box(
                        Modifier.align(Alignment.BottomEnd)
                            .offset(x = 6.dp, y = (-18).dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color.White)
                            .padding(6.dp),
                    ) {
                        Icon(Icons.Outlined.Email, null, Modifier.size(30.dp), tint = brand.copy(alpha = 0.6f))
                    }
                }
                Text("Reset your password", Modifier.padding(top = 22.dp), color = slate900, fontSize = 30.sp, fontWeight = FontWeight.Bold)
                Text(
                    "Enter your registered email to receive a reset link.",
                    Modifier.padding(top = 8.dp),
                    color = slate500, fontSize = 17.sp, lineHeight = 24.sp, textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(28.dp))
                IconField("Email address", email, { email = it.trim() }, Icons.Outlined.Email, "name@example.com", KeyboardType.Email)
                // The spacer is composed only with the notice, so no gap appears when there is no
                // error.
                error?.let { Spacer(Modifier.height(12.dp)); Notice(it, rose) }
                // Enabled only while idle and when the email contains "@". "name" keeps it
                // disabled, while "a@" already enables it.
                PillButton(
                    if (busy) "Sending…" else "Send reset link",
                    {
                        // busy is set before launching, which disables the button so a second tap
                        // cannot start another request. Clearing error removes the previous
                        // failure message.
                        busy = true; error = null
                        // The task resets `busy` after both success and failure so the button
                        // re-enables.
                        scope.launch(block = ForgotPasswordTask(api, emailState, sentState, errorState, busyState))
                    },
                    Modifier.padding(top = 20.dp),
                    enabled = !busy && email.contains("@"),
                )
                // Does the same as the header's back arrow.
                Text("Back to login", Modifier.padding(vertical = 24.dp).clickable(onClick = onBack), color = brand, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** Password change — current password is carried over. */
@Composable
fun ChangePasswordScreen(api: EarnApi, identifier: String, currentPassword: String, onBack: () -> Unit, onDone: (String) -> Unit) {
    // next is a holder because the task receives it. confirm is a plain var because it is only
    // compared on the click.
    val nextState = remember { mutableStateOf("") }
    var next by nextState
    var confirm by remember { mutableStateOf("") }
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val scope = rememberCoroutineScope()
    AuthPage("Set new password", onBack) {
        PasswordField("New password", next, { next = it })
        PasswordField("Confirm password", confirm, { confirm = it })
        error?.let { Notice(it, rose) }
        // Enabled once the new password has at least 8 characters and confirm is non-empty.
        // Equality is checked only on tap, so "abcdefgh" against "abcdefgX" enables the button,
        // but the tap sets the mismatch error and launches nothing.
        Button(
            onClick = {
                if (next != confirm) { error = "Passwords do not match."; return@Button }
                busy = true; error = null
                // The current password comes from the caller and is never re-entered. On success
                // the session token goes to `onDone`, which signs the user in.
                scope.launch(block = ChangePasswordTask(api, identifier, currentPassword, nextState, onDone, errorState, busyState))
            },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            enabled = !busy && next.length >= 8 && confirm.isNotEmpty(),
        ) { ChangePasswordButtonLabel(busyState)(this) }
    }
}

/** Activation / reset — set a password from a link token. */
@Composable
fun SetPasswordScreen(api: EarnApi, token: String, purpose: String, onBack: () -> Unit, onDone: (String) -> Unit) {
    // checking starts true, so the first frames show Loading until the token check below finishes.
    var checking by remember { mutableStateOf(true) }
    var valid by remember { mutableStateOf(false) }
    var subtitle by remember { mutableStateOf<String?>(null) }
    val nextState = remember { mutableStateOf("") }
    var next by nextState
    var confirm by remember { mutableStateOf("") }
    // Unlike the other screens, busy here is a plain var. savePassword receives the setter lambda
    // { busy = it } instead of a holder.
    var busy by remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val scope = rememberCoroutineScope()

    // Keyed on token, so the check runs on first composition and again only if a different token
    // arrives. checking is cleared after either outcome.
    LaunchedEffect(token) {
        val result = apiCall(CheckTokenCall(api, token, purpose))
        result.onSuccess { info ->
            valid = info.valid
            // The agent line is set only for a valid ACTIVATION link. A null agentCode is shown as
            // "—".
            if (info.valid && purpose == "ACTIVATION") subtitle = "Agent ID: ${info.agentCode ?: "—"}"
        }
        // A failure leaves valid false, so the invalid branch shows this message. If the message
        // is null, that branch falls back to its default text.
        result.onFailure { error = it.message }
        checking = false
    }

    // Only the exact string "ACTIVATION" picks the activation title. Every other purpose gets
    // "Reset password".
    AuthPage(if (purpose == "ACTIVATION") "Activate account" else "Reset password", onBack) {
        when {
            checking -> Loading()
            // This branch covers both a token reported invalid and a failed check, and offers only
            // a way back.
            !valid -> {
                Notice(error ?: "This link is invalid, already used or expired.", rose)
                OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth().height(50.dp)) { Text("Back to login") }
            }
            else -> {
                subtitle?.let { Text(it, color = slate500) }
                PasswordField("New password", next, { next = it })
                PasswordField("Confirm password", confirm, { confirm = it })
                error?.let { Notice(it, rose) }
                // Uses the same enable rule and tap-time mismatch check as ChangePasswordScreen.
                // The token and purpose are captured from the screen's parameters, so the request
                // uses the same link that was checked.
                Button(
                    onClick = {
                        if (next != confirm) { error = "Passwords do not match."; return@Button }
                        busy = true; error = null
                        scope.launch {
                            // The token and purpose checked above are sent again with the new
                            // password. `onDone` receives the session token on success.
                            savePassword(api, token, purpose, nextState, errorState, { busy = it }, onDone)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = !busy && next.length >= 8 && confirm.isNotEmpty(),
                ) { SetPasswordButtonLabel(busy) }
            }
        }
    }
}
