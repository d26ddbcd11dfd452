/*
 * Sends the first mobile OTP request with channel "auto" and an already cleaned number; a referral
 * code that is empty or only spaces goes as null.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.SendOtpRequest
import `in`.galvivex.earn.data.SendOtpResponse

internal suspend fun sendMobileOtpRequest(
    api: EarnApi,
    clean: String,
    referralCode: MutableState<String>,
): SendOtpResponse = api.sendMobileOtp(
    SendOtpRequest(
        mobile = clean,
        referralCode = referralCode.value.ifBlank { null },
        channel = "auto",
    ),
)
