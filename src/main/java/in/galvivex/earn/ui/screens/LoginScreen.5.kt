package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.apiCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Accessors for the login screen's state holders.

private fun getStep(state: MutableState<Int>): Int = state.value

private fun setStep(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun getUsePassword(state: MutableState<Boolean>): Boolean = state.value

private fun setUsePassword(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getMobileInput(state: MutableState<String>): String = state.value

private fun getAgentId(state: MutableState<String>): String = state.value

private fun getChallengeToken(state: MutableState<String?>): String? = state.value

private fun getRegistered(state: MutableState<Boolean>): Boolean = state.value

private fun setRegistered(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getMaskedMobile(state: MutableState<String>): String = state.value

private fun getMaskedEmail(state: MutableState<String>): String = state.value

private fun getActiveChannel(state: MutableState<String>): String = state.value

private fun getTimerSeconds(state: MutableIntState): Int = state.intValue

private fun getBannerMessage(state: MutableState<String?>): String? = state.value

private fun getLoginInput(state: MutableState<String>): String = state.value

private fun getPassword(state: MutableState<String>): String = state.value

private fun getOtpCode(state: MutableState<String>): String = state.value

private fun getReferralCode(state: MutableState<String>): String = state.value

private fun getBusy(state: MutableState<Boolean>): Boolean = state.value

private fun setBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getError(state: MutableState<String?>): String? = state.value

/** Digits only, trimmed to [maxLen] characters. */
private fun cleanDigits(input: String, maxLen: Int) =
    input.filter { it.isDigit() }.take(maxLen)

private fun loginWithPassword(
    scope: CoroutineScope,
    loginInput: MutableState<String>,
    errorState: MutableState<String?>,
    password: MutableState<String>,
    busyState: MutableState<Boolean>,
    api: EarnApi,
    onLoggedIn: (String) -> Unit,
) {
    val identifier = loginInput.value.trim()
    if (identifier.isEmpty()) {
        setError(errorState, "Please enter your Email, Mobile or Agent ID.")
        return
    }
    // The password is only checked for emptiness and sent untrimmed, unlike the identifier.
    if (password.value.isEmpty()) {
        setError(errorState, "Please enter your password.")
        return
    }
    setBusy(busyState, true)
    setError(errorState, null)
    scope.launch {
        // The identifier goes under the "mobile" key whether it is an email, mobile or Agent ID.
        apiCall { api.loginWithPassword(mapOf("mobile" to identifier, "password" to getPassword(password))) }
            .onSuccess { auth -> onLoggedIn(auth.token) }
            .onFailure { setError(errorState, it.message ?: "Incorrect login details. Please try again.") }
        setBusy(busyState, false)
    }
}

private fun sendOtp(
    scope: CoroutineScope,
    mobileInput: MutableState<String>,
    errorState: MutableState<String?>,
    maskedMobile: MutableState<String>,
    timerSeconds: MutableIntState,
    bannerMessage: MutableState<String?>,
    step: MutableState<Int>,
    busyState: MutableState<Boolean>,
    api: EarnApi,
    referralCode: MutableState<String>,
    challengeToken: MutableState<String?>,
    registered: MutableState<Boolean>,
    maskedEmail: MutableState<String>,
    activeChannel: MutableState<String>,
) {
    // Non-digits are dropped and only the first 10 digits kept, so the check below rejects only
    // inputs with fewer than 10 digits.
    val digits = cleanDigits(mobileInput.value, 10)
    if (digits.length != 10) {
        setError(errorState, "Please enter a valid 10-digit Indian mobile number.")
        return
    }
    setError(errorState, null)
    // Shows a local mask before the server replies, e.g. "9876543210" becomes "+91 98*** **10".
    setMaskedMobile(maskedMobile, "+91 ${digits.take(2)}*** **${digits.takeLast(2)}")
    setTimerSeconds(timerSeconds, 60)
    setBannerMessage(bannerMessage, "Sending verification code...")
    // Moves to step 2 before the request finishes; on failure the step stays at 2 and the error
    // asks the user to tap Resend.
    setStep(step, 2)
    setBusy(busyState, true)
    scope.launch {
        apiCall {
            api.sendOtp(
                buildMap {
                    put("mobile", digits)
                    // The referral code is added only when non-blank and is sent untrimmed.
                    if (getReferralCode(referralCode).isNotBlank()) put("referral_code", getReferralCode(referralCode))
                },
            )
        }
            .onSuccess { otp ->
                if (otp.success && otp.challengeToken != null) {
                    // The token is stored only when the reply succeeds and carries one; otherwise
                    // the previous value is kept.
                    setChallengeToken(challengeToken, otp.challengeToken)
                    setRegistered(registered, otp.isRegistered)
                    setMaskedMobile(maskedMobile, otp.mobileMasked ?: "+91 ${digits.take(2)}*** **${digits.takeLast(2)}")
                    setMaskedEmail(maskedEmail, otp.emailMasked ?: "")
                    // Must run after the masked email is set above, since the fallback channel is
                    // "email" only when that mask is non-blank.
                    setActiveChannel(activeChannel, otp.channel ?: if (getMaskedEmail(maskedEmail).isNotBlank()) "email" else "sms")
                    // Falls back to a 60-second cooldown when the server gives none.
                    setTimerSeconds(timerSeconds, otp.cooldownSeconds ?: 60)
                    setBannerMessage(bannerMessage, otp.message)
                } else {
                    setError(errorState, otp.error ?: "Failed to send OTP. Please tap Resend.")
                    setBannerMessage(bannerMessage, null)
                }
            }
            .onFailure {
                setError(errorState, it.message ?: "Failed to reach server. Please tap Resend.")
                setBannerMessage(bannerMessage, null)
            }
        // Runs after whichever of onSuccess or onFailure fired.
        setBusy(busyState, false)
    }
}
