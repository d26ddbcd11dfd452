/*
 * Runs publisher sign-up as a three-step flow held in remembered state inside one composable. Step
 * 1 gathers contact details and sends an email code through sendCode, which stores the pending
 * token and moves to step 2. There verifyCode exchanges the code for a verified token and moves to
 * step 3, whose content gets that token, the schedule choices and the referral, and stores the
 * created account. While that runs, a countdown ticks down the resend delay, and a referral from
 * the link is checked in the background. Once an account is stored, the whole flow is replaced by
 * a done screen that passes the account's token on. CodeBoxes and LegalLinks are the shared input
 * and text pieces these steps use.
 */
package `in`.galvivex.earn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.ScheduleChoices
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.Slate200
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Seconds before another email code may be asked for. */
private const val RESEND_SECONDS = 30

/**
 * Publisher sign-up in three steps: contact details, the emailed code, then name, password,
 * payout schedule and terms. A referral link's [ref] is checked and applied up front. The new
 * account's token goes to [onSignedIn].
 */
@Composable
fun PublisherRegisterScreen(api: EarnApi, ref: String?, onBack: () -> Unit, onSignedIn: (String) -> Unit) {
    // Taps launch their requests in this scope, so the requests belong to this screen's time in
    // the composition.
    val scope = rememberCoroutineScope()
    val step = remember { mutableStateOf(1) }
    val mobile = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    // Token from the start request that the code check must send back; set in sendCode.
    val pending = remember { mutableStateOf<String?>(null) }
    // The email address the server reports it sent the code to, which may differ from what was
    // typed.
    val sentTo = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    // Token from a successful code check; step 3 depends on it, and a new code request clears it.
    val verified = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // Seconds left before a new code may be requested; 0 means one may be requested now.
    val resendIn = remember { mutableIntStateOf(0) }
    val referralCode = remember { mutableStateOf<String?>(null) }
    val referralName = remember { mutableStateOf<String?>(null) }
    val referralError = remember { mutableStateOf<String?>(null) }
    val choices = remember { mutableStateOf<ScheduleChoices?>(null) }
    // Set by the last step as token and publisher id; once it is set, the whole form gives way to
    // the done screen.
    val created = remember { mutableStateOf<Pair<String, String?>?>(null) }
    // Applying or clearing a referral always clears any earlier referral error, so a stale message
    // cannot sit next to a valid code.
    val setReferral = { c: String?, n: String? -> referralCode.value = c; referralName.value = n; referralError.value = null }

    // Keyed on [ref], so the check runs again if the link's code changes; a code that does not
    // normalise skips the check entirely.
    LaunchedEffect(ref) {
        val refCode = normalizeReferralCode(ref) ?: return@LaunchedEffect
        apiCall { api.checkReferral(refCode) }.onSuccess {
            // A referral is applied only when the server says ok and names the referrer,
            // preferring the server's form of the code; otherwise its error, or "not valid", is
            // shown.
            if (it.ok && it.name != null) setReferral(it.code ?: refCode, it.name) else referralError.value = it.error ?: "not valid"
        }.onFailure { referralError.value = it.message }
    }
    // Loaded once. A failure is ignored, so the choices stay null and the last step gets null.
    LaunchedEffect(Unit) { apiCall { api.scheduleChoices() }.onSuccess { choices.value = it } }
    // Each decrement changes this effect's key, which restarts it, so it ticks once a second: 30,
    // 29 and so on down to 0, where the check fails and it stops.
    LaunchedEffect(resendIn.intValue) {
        if (resendIn.intValue > 0) { delay(1_000); resendIn.intValue -= 1 }
    }
    // Returning early here means no back handler or step content is composed once the account
    // exists.
    created.value?.let { (token, publisherId) ->
        DoneScreen("Welcome aboard", "Your publisher account ${publisherId.orEmpty()} is ready.", "Continue") { onSignedIn(token) }
        return
    }
    // Back first walks down the steps, clearing the error so it does not carry over; only on step
    // 1 does it leave the screen. The toolbar and the system back share it.
    val back = { if (step.value > 1) { error.value = null; step.value -= 1 } else onBack() }
    BackHandler(onBack = back)
    Screen("Join as a publisher", back) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
            when (step.value) {
                1 -> remember {
                    PublisherRegisterFields(mobile, email, scope, api, pending, sentTo, code, verified, step, setReferral, error, busy,
                        resendIn, referralCode, referralName, referralError)
                }()
                2 -> remember { VerifyCodeContent(code, scope, api, pending, verified, step, sentTo, error, busy, email, mobile, resendIn) }.Content()
                else -> PublisherRegisterContent(api, verified, choices.value, referralCode, referralName.value, setReferral, created)
            }
        }
    }
}

/** Sends the email code for the contact details and moves to the code step. */
internal fun sendCode(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    api: EarnApi,
    email: MutableState<String>,
    mobile: MutableState<String>,
    pending: MutableState<String?>,
    sentTo: MutableState<String>,
    code: MutableState<String>,
    verified: MutableState<String?>,
    step: MutableState<Int>,
    resendIn: MutableIntState,
) {
    // Setting busy and clearing the old error come before the launch, so the screen updates as
    // soon as the button is tapped.
    busy.value = true
    error.value = null
    scope.launch {
        // The contact details are read from their states when the request runs, not when the
        // action object was built.
        apiCall { requestPublisherStart(api, email, mobile) }
            .onSuccess {
                pending.value = it.pending
                sentTo.value = it.email
                // A fresh code clears any half-typed code and any earlier verified token, so the
                // user must verify the new code.
                code.value = ""
                verified.value = null
                step.value = 2
                // Starts the resend countdown that the screen's effect counts down.
                resendIn.intValue = RESEND_SECONDS
            }
            .onFailure { error.value = it.message }
        // Runs after either outcome, so a failure leaves the form usable again.
        busy.value = false
    }
}

/** The send-code button's handler. */
internal class SendCodeAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val api: EarnApi,
    private val emailState: MutableState<String>,
    private val mobileState: MutableState<String>,
    private val pendingState: MutableState<String?>,
    private val sentToState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val verifiedState: MutableState<String?>,
    private val stepState: MutableState<Int>,
    private val resendInState: MutableIntState,
) : () -> Unit {
    /**
     * Holds the states themselves rather than their values, so each tap sends whatever is entered
     * at that moment.
     */
    override fun invoke() = sendCode(scope, busy, error, api, emailState, mobileState, pendingState, sentToState, codeState, verifiedState, stepState, resendInState)
}

/** Checks the emailed code; a match moves to the last step with the verified token. */
internal fun verifyCode(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    api: EarnApi,
    pending: MutableState<String?>,
    code: MutableState<String>,
    verified: MutableState<String?>,
    step: MutableState<Int>,
) {
    // Same pattern as sendCode: busy on and error cleared, then busy off after success or failure.
    busy.value = true
    error.value = null
    scope.launch {
        // Moves to step 3 only on success; on failure the step stays at 2 with the server's
        // message shown.
        apiCall { verifyPublisherCode(api, pending, code) }
            .onSuccess { verified.value = it.verified; step.value = 3 }
            .onFailure { error.value = it.message }
        busy.value = false
    }
}

/** Six boxes over one digits-only field. */
@Composable
internal fun CodeBoxes(code: String, onChange: (String) -> Unit, modifier: Modifier = Modifier) {
    // Every edit keeps only digits and at most six of them; pasting "12 34-5678" leaves "123456".
    BasicTextField(
        code, { onChange(it.filter(Char::isDigit).take(6)) }, modifier,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        decorationBox = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The box at index code.length is outlined as the cursor. With "12" typed, box 2
                // (the third) is highlighted, and with all six filled none is.
                repeat(6) { i ->
                    Box(
                        Modifier.size(44.dp, 52.dp).border(if (i == code.length) 2.dp else 1.dp, if (i == code.length) Brand else Slate200, RoundedCornerShape(10.dp)),
                        contentAlignment = Alignment.Center,
                    ) { Text(code.getOrNull(i)?.toString() ?: "", color = Slate900, fontSize = 22.sp, fontWeight = FontWeight.Bold) }
                }
            }
        },
    )
}

/** Text whose parts paired with a path open it; tapping the plain parts calls [onPlainClick]. */
@Composable
internal fun LegalLinks(parts: List<Pair<String, String?>>, onOpen: (String) -> Unit, onPlainClick: () -> Unit) {
    // The path is both the link's tag and the value passed to [onOpen]. The clickable modifier
    // covers the whole text and calls [onPlainClick].
    Text(
        buildAnnotatedString {
            // Parts with a null path are appended as plain text; the others become styled links.
            parts.forEach { (text, path) ->
                if (path == null) append(text)
                else withLink(LinkAnnotation.Clickable(path) { onOpen(path) }) {
                    withStyle(SpanStyle(color = Brand, fontWeight = FontWeight.SemiBold)) { append(text) }
                }
            }
        },
        Modifier.clickable(onClick = onPlainClick),
        color = Slate500, fontSize = 14.sp,
    )
}
