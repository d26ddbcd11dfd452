/*
 * Sends the entered link password to the API. On success it clears the field and reloads the
 * accounts; on failure it passes the error to switchAccountFailed.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState

import `in`.galvivex.earn.data.AccountsResponse
import `in`.galvivex.earn.data.OkResponse
import `in`.galvivex.earn.data.PasswordRequest
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.Loader

/**
 * The password is read when the request is built, not when the button was drawn.
 */
private suspend fun requestLinkAccount(ctx: AppCtx, password: MutableState<String>): OkResponse {
    val body = PasswordRequest(password.value)
    return ctx.api.linkAccount(body)
}

suspend fun linkAccountAction(
    ctx: AppCtx,
    linkPassword: MutableState<String>,
    loader: Loader<AccountsResponse>,
    error: MutableState<String?>,
) {
    apiCall { requestLinkAccount(ctx, linkPassword) }
        .onSuccess {
            // The field is cleared before the reload, so the password is not left in state after a
            // successful link.
            linkPassword.value = ""
            loader.reload()
        }
        .onFailure { switchAccountFailed(ctx, error, it) }
}
