/*
 * Packs setting a new password, using a token and its purpose, into a suspend function that
 * returns the login response.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.LoginResponse
import `in`.galvivex.earn.data.SetPasswordRequest

internal class SetPasswordCall(
    val api: EarnApi,
    val token: String,
    val purpose: String,
    val nextState: MutableState<String>
) : suspend () -> LoginResponse {
    override suspend fun invoke(): LoginResponse =
        api.setPassword(SetPasswordRequest(token, purpose, nextState.value))
}
