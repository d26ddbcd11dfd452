/*
 * Sends one OTP verification built from the live challenge token, the cleaned code and the fixed
 * account type AGENT.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.VerifyOtpRequest
import `in`.galvivex.earn.data.VerifyOtpResponse

/**
 * On step 3 a referral code of only spaces becomes null; on any other step both fields are null
 * whatever the holders hold, so step 2 with referral "AB1" sends null.
 */
internal suspend fun verifyOtpRequest(
    api: EarnApi,
    cleanOtp: String,
    challengeToken: MutableState<String>,
    step: MutableState<Int>,
    fullName: MutableState<String>,
    referralCode: MutableState<String>,
): VerifyOtpResponse = api.verifyMobileOtp(
    VerifyOtpRequest(
        challengeToken = challengeToken.value,
        code = cleanOtp,
        // Name and referral code are only sent on step 3.
        fullName = if (step.value == 3) fullName.value.trim() else null,
        accountType = "AGENT",
        referralCode = referralCode.value
            .trim()
            .takeIf { step.value == 3 && it.isNotBlank() },
    ),
)
