/*
 * Bundles fourteen values, the coroutine scope, the api and twelve state holders of the OTP
 * screen, into one () -> Unit, so sending the mobile OTP can be triggered with no arguments. The
 * class keeps no state beyond these references, and whatever reading or updating of step, timer,
 * banner, masked contacts and busy flag happens is left to sendMobileOtp.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import kotlinx.coroutines.CoroutineScope

/**
 * Zero-argument callable that passes the captured state holders and api to sendMobileOtp on every
 * invoke.
 */
internal class SendOtpFunction(
    private val scope: CoroutineScope,
    private val mobile: MutableState<String>,
    private val error: MutableState<String?>,
    private val maskedMobile: MutableState<String>,
    private val timerSeconds: MutableIntState,
    private val bannerMessage: MutableState<String?>,
    private val step: MutableState<Int>,
    private val busy: MutableState<Boolean>,
    private val api: EarnApi,
    private val referralCode: MutableState<String>,
    private val challengeToken: MutableState<String>,
    private val isRegistered: MutableState<Boolean>,
    private val maskedEmail: MutableState<String>,
    private val activeChannel: MutableState<String>,
) : () -> Unit {
    /**
     * The holders themselves are passed, not snapshots, so sendMobileOtp reads and writes the live
     * screen state.
     */
    override fun invoke() {
        // Named arguments keep each holder tied to its parameter; nine of them share the type
        // MutableState<String>, so a positional swap would still compile.
        sendMobileOtp(
            scope = scope,
            mobile = mobile,
            error = error,
            maskedMobile = maskedMobile,
            timerSeconds = timerSeconds,
            bannerMessage = bannerMessage,
            step = step,
            busy = busy,
            api = api,
            referralCode = referralCode,
            challengeToken = challengeToken,
            isRegistered = isRegistered,
            maskedEmail = maskedEmail,
            activeChannel = activeChannel,
        )
    }
}
