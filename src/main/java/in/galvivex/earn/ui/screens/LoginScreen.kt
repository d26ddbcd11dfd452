/*
 * Runs a three-step mobile sign-in flow with a password alternative, and turns server replies into
 * screen state. LoginScreen keeps its state in remembered MutableState holders and passes the
 * holders themselves, not their values, to the top-level functions below. The network functions
 * check their preconditions, set busy and error, launch a coroutine on the screen's scope and
 * write the results back into those holders so Compose recomposes. The step value (1 mobile, 2
 * code, 3 name) together with isPasswordMode picks the block that renders, and a LaunchedEffect
 * counts down the resend timer while step is 2. A successful login hands a token to onLoggedIn,
 * and a required password change goes to onChangePassword instead.
 */
package `in`.galvivex.earn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.ApiError
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.BrandWordmark
import `in`.galvivex.earn.ui.IconField
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.SoftButton
import `in`.galvivex.earn.ui.WaveBackground
import `in`.galvivex.earn.ui.theme.brand
import `in`.galvivex.earn.ui.theme.rose
import `in`.galvivex.earn.ui.theme.slate200
import `in`.galvivex.earn.ui.theme.slate500
import `in`.galvivex.earn.ui.theme.slate900
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Login screen: mobile OTP login, password login and profile completion.
@Composable
fun LoginScreen(
    api: EarnApi,
    onLoggedIn: (rawToken: String) -> Unit,
    onForgot: () -> Unit = {},
    onChangePassword: (identifier: String, password: String) -> Unit = { _, _ -> },
    onRegister: () -> Unit = {},
    onBack: (() -> Unit)? = null
) {
    // The holder is kept next to its delegated var because the helper functions take MutableState
    // parameters and must change the same value this composable reads. The same holder-plus-var
    // pattern repeats for most of the state below.
    val stepState = remember { mutableStateOf(1) }
    var step by stepState // 1 = Mobile, 2 = OTP, 3 = Onboard Registration
    // Password mode is drawn over the step without changing it, so leaving password mode returns
    // to whichever step was showing before.
    val isPasswordModeState = remember { mutableStateOf(false) }
    var isPasswordMode by isPasswordModeState
    val mobileState = remember { mutableStateOf("") }
    var mobile by mobileState
    val otpState = remember { mutableStateOf("") }
    var otp by otpState
    // Stays empty until sendMobileOtp gets a successful reply. After that it is passed to the
    // resend and verify requests, and resendOtp replaces it only when the server returns a new
    // one.
    val challengeTokenState = remember { mutableStateOf("") }
    // Filled from the send-OTP reply. Together with maskedEmail it decides whether the step 2
    // subtitle mentions email and whether the email resend button appears.
    val isRegisteredState = remember { mutableStateOf(false) }
    val isRegistered by isRegisteredState
    val maskedMobileState = remember { mutableStateOf("") }
    val maskedMobile by maskedMobileState
    val maskedEmailState = remember { mutableStateOf("") }
    val maskedEmail by maskedEmailState
    // Starts as "email", but the subtitle uses the email wording only when isRegistered and
    // maskedEmail are also set. Before any reply arrives, the SMS wording is therefore shown.
    val activeChannelState = remember { mutableStateOf("email") }
    val activeChannel by activeChannelState

    // 60-Second Timer for OTP resend
    val timerSecondsState = remember { mutableIntStateOf(60) }
    // resendOtp refuses to run while this is above zero. sendMobileOtp sets it to 60 and then to
    // the server's cooldown, and a successful resend sets it from the reply.
    var timerSeconds by timerSecondsState

    // An informational notice drawn in the brand colour. It is independent of error, so both can
    // show at once, with the banner above the error.
    val bannerMessageState = remember { mutableStateOf<String?>(null) }
    var bannerMessage by bannerMessageState

    // Password login state
    val identifierState = remember { mutableStateOf("") }
    // When the user switches to password mode with a mobile number typed, this is prefilled with
    // that number.
    var identifier by identifierState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState

    // Onboarding fields
    val fullNameState = remember { mutableStateOf("") }
    // Only read at step 3, where it gates the submit button and is passed to verifyOtp.
    var fullName by fullNameState
    // Passed to both sendMobileOtp and verifyOtp. It is upper-cased on each edit in the step 3
    // field.
    val referralCodeState = remember { mutableStateOf("") }
    var referralCode by referralCodeState

    // Set true before each request is launched and false at the end of its coroutine. While it is
    // true, the action buttons are disabled and show their in-progress labels.
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    // Coroutines launched here are cancelled when LoginScreen leaves the composition.
    val scope = rememberCoroutineScope()

    // Countdown Timer Logic
    LaunchedEffect(step, timerSeconds) {
        // Each decrement changes the timerSeconds key, which restarts the effect. This makes it
        // tick once a second until the value reaches 0 or step leaves 2. Leaving step 2 freezes
        // the value where it was, for example at 37.
        if (step == 2 && timerSeconds > 0) {
            delay(1_000)
            // Writing the state is what re-keys the effect for the next tick.
            timerSeconds -= 1
        }
    }

    // The lambda reads the holders through .value when it is called, so it needs to be rebuilt
    // only when onBack changes.
    val handleBackAction = remember(onBack) {
        {
            handleBack(
                onBack = onBack,
                isPasswordMode = isPasswordModeState,
                error = errorState,
                step = stepState,
                otp = otpState
            )
        }
    }

    // Enabled only when there is somewhere to go: password mode, a step after 1, or a
    // caller-supplied onBack. When it is disabled, system back is left to the next handler in the
    // dispatcher.
    BackHandler(enabled = (isPasswordMode || step > 1 || onBack != null), onBack = handleBackAction)

    WaveBackground {
        // imePadding comes before verticalScroll, so the scrollable area shrinks above the
        // keyboard and the lower fields can still be scrolled into view.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Custom top bar inside scrollable column
            Box(modifier = Modifier
                .height(56.dp)) {
                // Uses the same condition as the BackHandler, so the on-screen arrow and system
                // back are present in the same cases.
                if (isPasswordMode || step > 1 || onBack != null) {
                    // Runs the same handleBack logic as the system back path.
                    val backAction = remember(onBack) {
                        {
                            handleBack(
                                onBack = onBack,
                                isPasswordMode = isPasswordModeState,
                                error = errorState,
                                step = stepState,
                                otp = otpState
                            )
                        }
                    }
                    // Moves the button 12dp left, into the column's 24dp horizontal padding.
                    IconButton(onClick = backAction, modifier = Modifier.offset(x = (-12).dp)) {
                        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowLeft, contentDescription = "Back", tint = slate900, modifier = Modifier.size(28.dp))
                    }
                }
            }

            BrandWordmark(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp), fontSize = 42.sp)

            // Dynamic Headers
            val title = if (isPasswordMode) {
                // Password mode is checked first. Then step picks the title, and any step other
                // than 1 or 2 gets the Complete Profile title.
                buildAnnotatedString {
                    append("Password ")
                    withStyle(style = SpanStyle(color = brand)) { append("Login") }
                }
            } else {
                when (step) {
                    1 -> buildAnnotatedString {
                        append("Instant ")
                        withStyle(style = SpanStyle(color = brand)) { append("Login") }
                    }
                    2 -> buildAnnotatedString {
                        append("Verify ")
                        withStyle(style = SpanStyle(color = brand)) { append("OTP") }
                    }
                    else -> buildAnnotatedString {
                        append("Complete ")
                        withStyle(style = SpanStyle(color = brand)) { append("Profile") }
                    }
                }
            }

            Text(
                text = title,
                color = slate900,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(top = 20.dp)
            )

            val subtitlePath = if (isPasswordMode) {
                "Enter your Email ID, Mobile or Agent ID and password to access your account."
            } else {
                when (step) {
                    1 -> "Enter your 10-digit mobile number to receive your login code."
                    2 -> {
                        // The email wording needs all three conditions: a registered account, the
                        // email channel and a non-blank masked email. In every other case the SMS
                        // text is used, with maskedMobile that sendMobileOtp fills locally before
                        // the server answers.
                        if (isRegistered && activeChannel == "email" && maskedEmail.isNotBlank()) {
                            "Enter the 6-digit verification code sent to your registered Email ($maskedEmail)."
                        } else {
                            "Enter the 6-digit verification code sent to your Mobile ($maskedMobile) via SMS."
                        }
                    }
                    else -> "You're almost there! Enter your name to activate your account."
                }
            }

            Text(
                text = subtitlePath,
                color = slate500,
                fontSize = 15.sp,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 24.dp),
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            )

            // Alerts
            bannerMessage?.let { msg ->
                Notice(text = msg, color = brand)
                Spacer(modifier = Modifier.height(14.dp))
            }
            // Shown under the banner when both are set. For example, a failed resend clears the
            // banner and shows only this.
            error?.let {
                Notice(text = it, color = rose)
                Spacer(modifier = Modifier.height(14.dp))
            }

            // This block ignores step. Each step block below also requires !isPasswordMode, so at
            // most one input block renders at a time.
            if (isPasswordMode) {
                // ---------- PASSWORD LOGIN MODE ----------
                IconField(
                    label = "Email / Mobile / Agent ID",
                    value = identifier,
                    onValueChange = { identifier = it },
                    icon = Icons.Outlined.Person,
                    placeholder = "your@email.com or EM100001",
                    keyboardType = KeyboardType.Email,
                )
                Spacer(modifier = Modifier.height(14.dp))
                IconField(
                    label = "Password",
                    value = password,
                    onValueChange = { password = it },
                    icon = Icons.Outlined.Lock,
                    placeholder = "Enter your password",
                    keyboardType = KeyboardType.Password,
                )
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "Forgot Password?",
                        color = brand,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clickable { onForgot() }
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                // The button is disabled until both fields are non-blank. loginWithPassword still
                // checks the trimmed identifier and an empty password itself.
                PillButton(
                    text = if (busy) "Logging in..." else "Login with Password",
                    onClick = {
                        loginWithPassword(
                            scope = scope,
                            identifier = identifierState,
                            error = errorState,
                            password = passwordState,
                            busy = busyState,
                            api = api,
                            onLoggedIn = onLoggedIn,
                            onChangePassword = onChangePassword
                        )
                    },
                    enabled = !busy && identifier.isNotBlank() && password.isNotBlank()
                )
                Spacer(modifier = Modifier.height(24.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Box(modifier = Modifier
                        .weight(1f)
                        .height(1.dp)
                        .background(slate200))
                    Text(
                        text = " OR ",
                        color = slate500,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 8.dp)
                    )
                    Box(modifier = Modifier
                        .weight(1f)
                        .height(1.dp)
                        .background(slate200))
                }
                Spacer(modifier = Modifier.height(20.dp))
                // Leaves step unchanged, so a user who switched from the code screen returns to
                // code entry with their OTP text intact.
                SoftButton(
                    text = "Login with Mobile SMS OTP",
                    onClick = {
                        isPasswordMode = false
                        error = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    height = 50.dp
                )
            }

            // Typed text goes through cleanDigits with a limit of 10. For example, "98765-43210"
            // is stored as "9876543210".
            if (!isPasswordMode && step == 1) {
                // ---------- STEP 1: MOBILE INPUT ----------
                IconField(
                    label = "Mobile Number (10 Digits)",
                    value = mobile,
                    onValueChange = { mobile = cleanDigits(it, 10) },
                    icon = Icons.Outlined.Phone,
                    placeholder = "9876543210",
                    keyboardType = KeyboardType.Phone,
                )
                Spacer(modifier = Modifier.height(20.dp))
                // Enabled only for exactly 10 digits. sendMobileOtp cleans and checks the number
                // again before sending.
                PillButton(
                    text = if (busy) "Sending OTP..." else "Send OTP",
                    onClick = {
                        sendMobileOtp(
                            scope = scope,
                            mobile = mobileState,
                            error = errorState,
                            maskedMobile = maskedMobileState,
                            timerSeconds = timerSecondsState,
                            bannerMessage = bannerMessageState,
                            step = stepState,
                            busy = busyState,
                            api = api,
                            referralCode = referralCodeState,
                            challengeToken = challengeTokenState,
                            isRegistered = isRegisteredState,
                            maskedEmail = maskedEmailState,
                            activeChannel = activeChannelState
                        )
                    },
                    enabled = !busy && mobile.length == 10
                )
                Spacer(modifier = Modifier.height(24.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Box(modifier = Modifier
                        .weight(1f)
                        .height(1.dp)
                        .background(slate200))
                    Text(
                        text = " OR ",
                        color = slate500,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 8.dp)
                    )
                    Box(modifier = Modifier
                        .weight(1f)
                        .height(1.dp)
                        .background(slate200))
                }
                Spacer(modifier = Modifier.height(20.dp))
                // Copies the mobile number into identifier only when one was typed, so an
                // identifier entered earlier is not overwritten with an empty string.
                SoftButton(
                    text = "Login with Email ID & Password",
                    onClick = {
                        isPasswordMode = true
                        if (mobile.isNotBlank()) {
                            identifier = mobile
                        }
                        error = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    height = 50.dp
                )
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = "Didn't receive OTP? Sign in directly using Email ID and Password.",
                    color = slate500,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // This block is reached through sendMobileOtp, which sets step to 2 before its request
            // is sent.
            if (!isPasswordMode && step == 2) {
                // ---------- STEP 2: OTP INPUT ----------
                IconField(
                    label = "6-Digit OTP (Mobile / Email)",
                    value = otp,
                    onValueChange = { input ->
                        val clean = cleanDigits(input, 6)
                        otp = clean
                        // Auto-submit when 6 digits reached
                        if (clean.length == 6 && !busy) {
                            // Fires only when the cleaned text reaches 6 digits and no request is
                            // running. The cleaned text is passed as inputOtp, which verifyOtp
                            // uses ahead of otp.value.
                            verifyOtp(
                                scope = scope,
                                otp = otpState,
                                error = errorState,
                                step = stepState,
                                fullName = fullNameState,
                                busy = busyState,
                                api = api,
                                challengeToken = challengeTokenState,
                                referralCode = referralCodeState,
                                onLoggedIn = onLoggedIn,
                                inputOtp = clean
                            )
                        }
                    },
                    icon = Icons.Outlined.Lock,
                    placeholder = "123456",
                    keyboardType = KeyboardType.Number,
                )
                Spacer(modifier = Modifier.height(12.dp))

                // Timer / Resend section
                if (timerSeconds > 0) {
                    // While the countdown runs, only Change Number and the timer show. The resend
                    // buttons appear once the value reaches 0.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Change Number",
                            color = slate500,
                            fontSize = 14.sp,
                            fontWeight = null,
                            modifier = Modifier.clickable {
                                // Returns to mobile entry and clears the code, error and banner.
                                // The challenge token and timer are left as they are until the
                                // next send resets them.
                                step = 1
                                otp = ""
                                error = null
                                bannerMessage = null
                            }
                        )
                        // "%02d" pads to two digits while the minutes stay fixed at 00. For
                        // example, 7 shows as "00:07" and 45 as "00:45".
                        Text(
                            text = "Resend in 00:${"%02d".format(timerSeconds)}",
                            color = slate500,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                } else {
                    // Reached when the timer is 0, which is also the only state in which resendOtp
                    // passes its wait check.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Change Number",
                            color = slate500,
                            fontSize = 14.sp,
                            modifier = Modifier.clickable {
                                step = 1
                                otp = ""
                                error = null
                                bannerMessage = null
                            }
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // SMS Resend
                        val smsLabel = if (activeChannel == "sms") "Resend SMS OTP" else "Send via Mobile SMS"
                        // The label says Resend when SMS is the current channel and Send
                        // otherwise. In both cases it calls resendOtp with channel "sms".
                        SoftButton(
                            text = smsLabel,
                            onClick = {
                                resendOtp(
                                    scope = scope,
                                    timerSeconds = timerSecondsState,
                                    error = errorState,
                                    busy = busyState,
                                    bannerMessage = bannerMessageState,
                                    api = api,
                                    challengeToken = challengeTokenState,
                                    mobile = mobileState,
                                    activeChannel = activeChannelState,
                                    maskedEmail = maskedEmailState,
                                    maskedMobile = maskedMobileState,
                                    channel = "sms"
                                )
                            },
                            modifier = Modifier.weight(1f),
                            height = 44.dp
                        )

                        // The email option is offered only to registered accounts for which the
                        // server returned a masked email.
                        if (isRegistered && maskedEmail.isNotBlank()) {
                            val emailLabel = if (activeChannel == "email") "Resend Email OTP" else "Send to Email"
                            SoftButton(
                                text = emailLabel,
                                onClick = {
                                    resendOtp(
                                        scope = scope,
                                        timerSeconds = timerSecondsState,
                                        error = errorState,
                                        busy = busyState,
                                        bannerMessage = bannerMessageState,
                                        api = api,
                                        challengeToken = challengeTokenState,
                                        mobile = mobileState,
                                        activeChannel = activeChannelState,
                                        maskedEmail = maskedEmailState,
                                        maskedMobile = maskedMobileState,
                                        channel = "email"
                                    )
                                },
                                modifier = Modifier.weight(1f),
                                height = 44.dp
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(20.dp))
                // This is the manual path to the same verifyOtp call that auto-submit makes. Here
                // verifyOtp reads the code from otp.value.
                PillButton(
                    text = if (busy) "Verifying OTP..." else "Verify & Continue",
                    onClick = {
                        verifyOtp(
                            scope = scope,
                            otp = otpState,
                            error = errorState,
                            step = stepState,
                            fullName = fullNameState,
                            busy = busyState,
                            api = api,
                            challengeToken = challengeTokenState,
                            referralCode = referralCodeState,
                            onLoggedIn = onLoggedIn
                        )
                    },
                    enabled = !busy && otp.length == 6
                )
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = "Didn't receive SMS OTP? Check your registered email or sign in with password:",
                    color = slate500,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(10.dp))
                // Same switch as on step 1, with a slightly shorter button height.
                SoftButton(
                    text = "Login with Email ID & Password",
                    onClick = {
                        isPasswordMode = true
                        if (mobile.isNotBlank()) {
                            identifier = mobile
                        }
                        error = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    height = 46.dp
                )
            }

            // Reached only when verifyOtp gets a successful reply marking a new user while step is
            // 2.
            if (!isPasswordMode && step == 3) {
                // ---------- STEP 3: ONBOARDING / REGISTRATION ----------
                IconField(
                    label = "Full Name *",
                    value = fullName,
                    onValueChange = { fullName = it },
                    icon = Icons.Outlined.Person,
                    placeholder = "e.g. Jane Doe",
                )
                Spacer(modifier = Modifier.height(14.dp))
                // Upper-cased on every edit, so "em100001" is stored as "EM100001".
                IconField(
                    label = "Referral Code (Optional)",
                    value = referralCode,
                    onValueChange = { referralCode = it.uppercase() },
                    icon = Icons.Outlined.Link,
                    placeholder = "e.g. EM100001",
                )
                Spacer(modifier = Modifier.height(20.dp))
                // Calls verifyOtp again with the code already stored from step 2, now with step at
                // 3. The enabled rule matches the trimmed-length check of at least 2 that
                // verifyOtp repeats.
                PillButton(
                    text = if (busy) "Activating Account..." else "Complete & Open Account",
                    onClick = {
                        verifyOtp(
                            scope = scope,
                            otp = otpState,
                            error = errorState,
                            step = stepState,
                            fullName = fullNameState,
                            busy = busyState,
                            api = api,
                            challengeToken = challengeTokenState,
                            referralCode = referralCodeState,
                            onLoggedIn = onLoggedIn
                        )
                    },
                    enabled = !busy && fullName.trim().length >= 2
                )
            }

            // Leaves space below the last control at the end of the scroll.
            Spacer(modifier = Modifier.height(36.dp))
        }
    }
}

/** Digits only, trimmed to [maxLen] characters. */
internal fun cleanDigits(input: String, maxLen: Int) =
    input.filter { it.isDigit() }.take(maxLen)

/**
 * Checks the inputs, sets busy, then runs the login request on scope. A success passes the token
 * to onLoggedIn. An ApiError with code PASSWORD_CHANGE_REQUIRED hands the identifier and password
 * to onChangePassword. Any other failure sets error to the exception's message, or to a fixed
 * fallback when the message is null.
 */
internal fun loginWithPassword(
    scope: CoroutineScope,
    identifier: MutableState<String>,
    error: MutableState<String?>,
    password: MutableState<String>,
    busy: MutableState<Boolean>,
    api: EarnApi,
    onLoggedIn: (String) -> Unit,
    onChangePassword: (String, String) -> Unit = { _, _ -> },
) {
    // The trimmed identifier is used both for the check and for the request. The password is not
    // trimmed and is only checked for being empty.
    val cleanId = identifier.value.trim()
    if (cleanId.isEmpty()) {
        error.value = "Please enter your Email, Mobile or Agent ID."
        return
    }
    if (password.value.isEmpty()) {
        error.value = "Please enter your password."
        return
    }
    // Busy is set before launching, so the button disables on the same frame as the tap.
    busy.value = true
    error.value = null
    scope.launch {
        // The identifier is sent as typed, whether it is an email, mobile or Agent ID.
        apiCall { requestLogin(api, cleanId, password) }
            .onSuccess { auth -> onLoggedIn(auth.token) }
            .onFailure {
                // A temporary password must be replaced before the account can be used.
                if ((it as? ApiError)?.code == "PASSWORD_CHANGE_REQUIRED") onChangePassword(cleanId, password.value)
                else error.value = it.message ?: "Incorrect login details. Please try again."
            }
        // Cleared after either branch has run, including after onLoggedIn or onChangePassword has
        // returned.
        busy.value = false
    }
}

/**
 * Moves to step 2 before the request is sent, then fills the challenge token, channel, masked
 * contacts, cooldown and banner from the reply. On failure it stays on step 2 with an error.
 */
internal fun sendMobileOtp(
    scope: CoroutineScope,
    mobile: MutableState<String>,
    error: MutableState<String?>,
    maskedMobile: MutableState<String>,
    timerSeconds: MutableIntState,
    bannerMessage: MutableState<String?>,
    step: MutableState<Int>,
    busy: MutableState<Boolean>,
    api: EarnApi,
    referralCode: MutableState<String>,
    challengeToken: MutableState<String>,
    isRegistered: MutableState<Boolean>,
    maskedEmail: MutableState<String>,
    activeChannel: MutableState<String>,
) {
    // The number is cleaned again, so the check holds even if the state was written without going
    // through the field. For example, "98765 43210" becomes "9876543210" and passes.
    val digits = cleanDigits(mobile.value, 10)
    if (digits.length != 10) {
        error.value = "Please enter a valid 10-digit Indian mobile number."
        return
    }
    error.value = null
    // A local mask shown until the server replies. For example, 9876543210 becomes "+91 98***
    // **10".
    maskedMobile.value = "+91 ${digits.take(2)}*** **${digits.takeLast(2)}"
    // The timer, banner and step are set before the request is sent, so the code screen appears at
    // once with a sending notice. After a failed send, the countdown still runs from 60 before
    // resend is offered.
    timerSeconds.intValue = 60
    bannerMessage.value = "Sending verification code..."
    step.value = 2
    busy.value = true
    scope.launch {
        apiCall { sendMobileOtpRequest(api, digits, referralCode) }
            .onSuccess { otp ->
                if (otp.success && otp.challengeToken != null) {
                    challengeToken.value = otp.challengeToken
                    isRegistered.value = otp.isRegistered
                    maskedMobile.value = otp.mobileMasked ?: "+91 ${digits.take(2)}*** **${digits.takeLast(2)}"
                    maskedEmail.value = otp.emailMasked ?: ""
                    // Uses the server's channel first. Otherwise it chooses email when a masked
                    // email was returned and sms when it was not.
                    activeChannel.value = otp.channel ?: if (maskedEmail.value.isNotBlank()) "email" else "sms"
                    // Falls back to 60 seconds when the reply gives no cooldown.
                    timerSeconds.intValue = otp.cooldownSeconds ?: 60
                    // Replaces the sending notice with the server's message.
                    bannerMessage.value = otp.message
                } else {
                    // Clears the banner, so only the error notice remains on the code screen.
                    error.value = otp.error ?: "Failed to send OTP. Please tap Resend."
                    bannerMessage.value = null
                }
            }
            .onFailure {
                error.value = it.message ?: "Failed to reach server. Please tap Resend."
                bannerMessage.value = null
            }
        // Runs after either outcome, so the buttons are re-enabled.
        busy.value = false
    }
}

// OTP resend and verify flows and back navigation between the login steps.

internal fun resendOtp(
    scope: CoroutineScope,
    timerSeconds: MutableIntState,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    bannerMessage: MutableState<String?>,
    api: EarnApi,
    challengeToken: MutableState<String>,
    mobile: MutableState<String>,
    activeChannel: MutableState<String>,
    maskedEmail: MutableState<String>,
    maskedMobile: MutableState<String>,
    channel: String,
) {
    // Refuses while the countdown is running. For example, with 12 seconds left it shows "Please
    // wait 12s before requesting code again." and sends nothing.
    if (timerSeconds.intValue > 0) {
        error.value = "Please wait ${timerSeconds.intValue}s before requesting code again."
        return
    }
    busy.value = true
    error.value = null
    // Clears the previous notice, so a stale message is not shown during the request.
    bannerMessage.value = null
    scope.launch {
        val result = apiCall { resendOtpRequest(api, channel, challengeToken, mobile) }
        result.onSuccess { res ->
            if (res.success) {
                // The token is replaced only when the server sends a new one. Otherwise the
                // existing one is kept for verification.
                res.challengeToken?.let { challengeToken.value = it }
                // Prefers the channel the server reports and falls back to the one that was
                // requested.
                activeChannel.value = res.channel ?: channel
                // A successful resend restarts the countdown, which hides the resend buttons
                // again.
                timerSeconds.intValue = res.cooldownSeconds ?: 60
                res.emailMasked?.let { maskedEmail.value = it }
                res.mobileMasked?.let { maskedMobile.value = it }
                // The default notice follows the requested channel, for example "OTP SMS sent to
                // your mobile!" for "sms".
                bannerMessage.value = res.message ?: if (channel == "sms") "OTP SMS sent to your mobile!" else "OTP sent to your email!"
            } else {
                // The timer is left at 0 on a rejected resend, so the buttons stay available for
                // another try.
                error.value = res.error ?: "Failed to resend code."
            }
        }
        // Network or call failures use the exception message when there is one.
        result.onFailure { e ->
            error.value = e.message ?: "Failed to reach server."
        }
        // Runs after either branch, so the buttons are re-enabled.
        busy.value = false
    }
}

/**
 * Serves both the step 2 code check and the step 3 profile submit. step decides which checks apply
 * and what a successful reply leads to.
 */
internal fun verifyOtp(
    scope: CoroutineScope,
    otp: MutableState<String>,
    error: MutableState<String?>,
    step: MutableState<Int>,
    fullName: MutableState<String>,
    busy: MutableState<Boolean>,
    api: EarnApi,
    challengeToken: MutableState<String>,
    referralCode: MutableState<String>,
    onLoggedIn: (String) -> Unit,
    inputOtp: String? = null,
) {
    // An explicit inputOtp takes priority, then the code is reduced to at most 6 digits.
    val otpInput = inputOtp ?: otp.value
    val cleanOtp = cleanDigits(otpInput, 6)
    // Fewer than 6 digits stops here. For example, "12345" sets an error and sends nothing.
    if (cleanOtp.length != 6) {
        error.value = "Please enter the complete 6-digit OTP code."
        return
    }
    // The name check applies only at step 3. For example, "J " trims to "J", which has length 1,
    // so it is rejected.
    if (step.value == 3 && fullName.value.trim().length < 2) {
        error.value = "Please enter your full name."
        return
    }

    busy.value = true
    error.value = null
    scope.launch {
        val result = apiCall { verifyOtpRequest(api, cleanOtp, challengeToken, step, fullName, referralCode) }
        result.onSuccess { res ->
            if (res.success) {
                // A new user at step 2 moves to step 3 without logging in. At step 3 this test
                // fails, so the same reply shape goes on to the token branch.
                if (res.isNewUser && step.value == 2) {
                    step.value = 3
                } else {
                    val token = res.token
                    // A success without a token is not treated as a login and shows an error
                    // instead.
                    if (token != null) {
                        onLoggedIn(token)
                    } else {
                        error.value = "Login session could not be established."
                    }
                }
            } else {
                // A rejected code keeps the current step and typed text, so the user can correct
                // the code and submit again.
                error.value = res.error ?: "Incorrect verification code. Please try again."
            }
        }
        result.onFailure { e ->
            error.value = e.message ?: "OTP verification failed. Please try again."
        }
        // Runs after either branch, so the buttons are re-enabled.
        busy.value = false
    }
}

/**
 * Decides what one back press does, based on the current mode and step. The composable calls it
 * from both the system BackHandler and the on-screen arrow.
 */
internal fun handleBack(
    onBack: (() -> Unit)?,
    isPasswordMode: MutableState<Boolean>,
    error: MutableState<String?>,
    step: MutableState<Int>,
    otp: MutableState<String>,
) {
    // Back first leaves password mode, then steps back; only 2 to 1 clears the OTP text.
    if (isPasswordMode.value) {
        isPasswordMode.value = false
        error.value = null
    } else if (step.value > 1) {
        if (step.value == 3) {
            // Step 3 returns to step 2 and keeps the OTP text and any error. Because the code is
            // still 6 digits, Verify & Continue is enabled again right away.
            step.value = 2
        } else {
            step.value = 1
            otp.value = ""
            error.value = null
        }
    } else {
        // Outside password mode at step 1, the press is handed to the caller. When onBack is null,
        // nothing happens.
        onBack?.invoke()
    }
}
