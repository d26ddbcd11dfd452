/*
 * Packs a password change into a suspend function that returns the login response when a caller
 * runs it.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.ChangePasswordRequest
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.LoginResponse

internal class ChangePasswordCall(
    val api: EarnApi,
    val identifier: String,
    val currentPassword: String,
    val nextState: MutableState<String>
) : suspend () -> LoginResponse {
    override suspend fun invoke(): LoginResponse =
        api.changePassword(ChangePasswordRequest(identifier, currentPassword, nextState.value))
}
