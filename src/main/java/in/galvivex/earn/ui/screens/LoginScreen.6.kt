package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.SendOtpRequest
import `in`.galvivex.earn.data.VerifyOtpRequest
import `in`.galvivex.earn.data.apiCall
import kotlinx.coroutines.launch

// Login screen: OTP resend and verify flows and back navigation between the steps.

@Composable
fun LoginScreen(
    api: EarnApi,
    onLoggedIn: (String) -> Unit,
    onBack: (() -> Unit)? = null,
    onOpenLink: (String, String) -> Unit,
    onTerms: () -> Unit,
    onPrivacy: () -> Unit,
) {
    val scope = rememberCoroutineScope()

    // Authentication step states  (1 = Identity/Phone/Email, 2 = OTP Code, 3 = Create Account)
    val step = remember { mutableStateOf(1) }
    val phoneText = remember { mutableStateOf("") }
    val otpText = remember { mutableStateOf("") }
    val nameText = remember { mutableStateOf("") }
    val referralCode = remember { mutableStateOf("") }

    // OTP structure and features
    val otpShown = remember { mutableStateOf(false) }
    val timerSeconds = remember { mutableIntStateOf(0) }
    val challengeToken = remember { mutableStateOf("") }
    val activeChannel = remember { mutableStateOf("email") }
    val mobileMasked = remember { mutableStateOf("") }
    val emailMasked = remember { mutableStateOf("") }
    val bannerMessage = remember { mutableStateOf<String?>(null) }

    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    fun resendOtp(channel: String) {
        // While the cooldown is above zero no request is sent; only the remaining seconds are
        // reported.
        if (timerSeconds.intValue > 0) {
            error.value = "Please wait ${timerSeconds.intValue}s before requesting code again."
            return
        }
        busy.value = true
        error.value = null
        bannerMessage.value = null
        scope.launch {
            val result = apiCall {
                api.sendOtp(
                    SendOtpRequest(
                        mobile = phoneText.value,
                        channel = channel,
                        challengeToken = challengeToken.value,
                    ),
                )
            }
            result.onSuccess { res ->
                if (res.success) {
                    // If the server omits a new challenge token, the previous one is kept.
                    res.challengeToken?.let { challengeToken.value = it }
                    activeChannel.value = res.channel ?: channel
                    // The cooldown is 60 seconds when the server does not give one.
                    timerSeconds.intValue = res.cooldownSeconds ?: 60
                    res.emailMasked?.let { emailMasked.value = it }
                    res.mobileMasked?.let { mobileMasked.value = it }
                    // The fallback wording follows the requested channel, not the channel the
                    // server returned.
                    bannerMessage.value = res.message ?: if (channel == "sms") "OTP SMS sent to your mobile!" else "OTP sent to your email!"
                } else {
                    error.value = res.error ?: "Failed to resend code."
                }
            }
            result.onFailure { e ->
                error.value = e.message ?: "Failed to reach server."
            }
            // busy is cleared after either outcome.
            busy.value = false
        }
    }

    fun verifyOtp(overrideOtp: String? = null) {
        // An override takes precedence over the typed text.
        val otpInput = overrideOtp ?: otpText.value
        val cleanOtp = cleanDigits(otpInput, 6)
        if (cleanOtp.length != 6) {
            error.value = "Please enter the complete 6-digit OTP code."
            return
        }
        // The name check applies only on step 3 and needs at least two characters after trimming.
        if (step.value == 3 && nameText.value.trim().length < 2) {
            error.value = "Please enter your full name."
            return
        }

        busy.value = true
        error.value = null
        scope.launch {
            val result = apiCall {
                api.verifyOtp(
                    VerifyOtpRequest(
                        challengeToken = challengeToken.value,
                        otp = cleanOtp,
                        fullName = if (step.value == 3) nameText.value.trim() else null,
                        referralCode = if (step.value == 3) referralCode.value.trim().takeIf { it.isNotBlank() } else null,
                    ),
                )
            }
            result.onSuccess { res ->
                if (res.success) {
                    // A new user on step 2 goes to step 3 instead of logging in; the next
                    // verifyOtp call sends the same OTP and challenge token again, now with the
                    // name.
                    if (res.isNewUser && step.value == 2) {
                        step.value = 3
                    } else {
                        val token = res.token
                        // A successful response without a token still counts as a failure, so
                        // onLoggedIn is never called with a missing token.
                        if (token != null) {
                            onLoggedIn(token)
                        } else {
                            error.value = "Login session could not be established."
                        }
                    }
                } else {
                    error.value = res.error ?: "Incorrect verification code. Please try again."
                }
            }
            result.onFailure { e ->
                error.value = e.message ?: "OTP verification failed. Please try again."
            }
            busy.value = false
        }
    }

    fun handleBack() {
        // Back first hides the OTP view, then steps back; only 2 to 1 clears the OTP text.
        if (otpShown.value) {
            otpShown.value = false
            error.value = null
        } else if (step.value > 1) {
            if (step.value == 3) {
                step.value = 2
            } else {
                step.value = 1
                otpText.value = ""
                error.value = null
            }
        } else {
            // On step 1 with no onBack, back does nothing.
            onBack?.invoke()
        }
    }

}
