/*
 * Packs a reset request for the email held in a shared state into a suspend function, and reads
 * the email only when it runs.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.EmailRequest
import `in`.galvivex.earn.data.OkResponse

internal class ForgotPasswordCall(
    val api: EarnApi,
    val emailState: MutableState<String>
) : suspend () -> OkResponse {
    override suspend fun invoke(): OkResponse =
        api.forgotPassword(EmailRequest(emailState.value))
}
