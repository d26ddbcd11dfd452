/*
 * Renders the email-code verification step of a multi-step flow as a Compose column. It keeps no
 * state of its own and reads and writes state holders passed in by the caller. The typed code in
 * `code` feeds the six-box input and decides whether the verify button is enabled. Verify hands
 * the shared holders to verifyCode, "Resend code" hands them to sendCode, and "Change email" sets
 * step to 1. busy and resendIn decide when these actions can be used.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MarkEmailUnread
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.ui.HeroIcon
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.theme.brand
import `in`.galvivex.earn.ui.theme.brandSoft
import `in`.galvivex.earn.ui.theme.rose
import `in`.galvivex.earn.ui.theme.slate500
import `in`.galvivex.earn.ui.theme.slate900

import kotlinx.coroutines.CoroutineScope

/**
 * Every parameter is a state holder, not a plain value. So writes made here, or by the functions
 * it calls, land in state the caller shares. Reads inside Content make the composable recompose
 * when those holders change.
 */
internal class VerifyCodeContent(
    private val code: MutableState<String>,
    private val scope: CoroutineScope,
    private val api: EarnApi,
    private val pending: MutableState<String?>,
    private val verified: MutableState<String?>,
    private val step: MutableState<Int>,
    private val sentTo: MutableState<String>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val mobile: MutableState<String>,
    private val resendIn: MutableIntState,
) {
    @Composable
    fun Content() {
        Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.CenterHorizontally) {
            HeroIcon(Icons.Outlined.MarkEmailUnread, 96.dp)
            Text(
                "Verify your email",
                Modifier.padding(top = 18.dp),
                color = slate900,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "Enter the 6-digit code sent to",
                Modifier.padding(top = 8.dp),
                color = slate500,
                fontSize = 16.sp,
            )
            Text(
                sentTo.value,
                Modifier
                    .padding(top = 6.dp)
                    .clip(RoundedCornerShape(50))
                    .background(brandSoft)
                    .padding(horizontal = 14.dp, vertical = 5.dp),
                color = brand,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // CodeBoxes gets the current text plus a setter that writes straight back into code.
            // That makes code.value the only copy of what the user typed.
            CodeBoxes(code.value, { code.value = it }, Modifier.padding(top = 22.dp))
            Text(
                "Code expires in 15 minutes",
                Modifier.padding(top = 10.dp),
                color = slate500,
                fontSize = 14.sp,
            )
            // The notice and its spacer appear only while error holds a non-null message. Setting
            // error to null removes both on the next recomposition.
            error.value?.let {
                Spacer(Modifier.height(10.dp))
                Notice(it, rose)
            }
            // The click lambda is remembered, keyed on scope, api, pending, code, verified and
            // step. The button keeps the same onClick across recompositions unless one of those
            // holders is replaced. It is enabled only when not busy and the code is exactly six
            // characters long, so "12345" leaves it disabled.
            PillButton(
                text = if (busy.value) "Checking…" else "Verify code",
                onClick = remember(scope, api, pending, code, verified, step) {
                    {
                        verifyCode(
                            scope = scope,
                            busy = busy,
                            error = error,
                            api = api,
                            pending = pending,
                            code = code,
                            verified = verified,
                            step = step,
                        )
                    }
                },
                modifier = Modifier.padding(top = 20.dp),
                enabled = !busy.value && code.value.length == 6,
            )
            Row(Modifier.fillMaxWidth().padding(top = 18.dp), horizontalArrangement = Arrangement.Start) {
                Text(
                    "Change email",
                    Modifier.weight(1f).clickable {
                        // The error is cleared before going back to step 1, so a message from this
                        // step does not stay in the shared error state.
                        error.value = null
                        step.value = 1
                    },
                    color = brand,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        "Resend code",
                        Modifier.clickable(enabled = resendIn.intValue == 0 && !busy.value) {
                            // sendCode receives every holder the sending step uses, including
                            // code, verified, step and resendIn. It can therefore update all of
                            // them, not just the address shown on this screen.
                            sendCode(scope, busy, error, api, email, mobile, pending, sentTo, code, verified, step, resendIn)
                        },
                        color = if (resendIn.intValue > 0 || busy.value) slate500 else brand,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The seconds are padded to two digits, so a resendIn of 7 shows "Resend in
                    // 00:07". Once the countdown reaches 0 the line is no longer shown.
                    if (resendIn.intValue > 0) Text("Resend in 00:%02d".format(resendIn.intValue), color = slate500, fontSize = 13.sp)
                }
            }
        }
    }
}
