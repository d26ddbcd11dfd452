/*
 * Asks the api to resend the mobile OTP, pairing the holder's current challenge token with the
 * mobile number passed through cleanDigits with 10 and the channel the caller supplies.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.SendOtpRequest
import `in`.galvivex.earn.data.SendOtpResponse

internal suspend fun resendOtpRequest(
    api: EarnApi,
    channel: String,
    challengeToken: MutableState<String>,
    mobile: MutableState<String>,
): SendOtpResponse = api.resendMobileOtp(
    SendOtpRequest(
        mobile = cleanDigits(mobile.value, 10),
        challengeToken = challengeToken.value,
        channel = channel,
    ),
)
