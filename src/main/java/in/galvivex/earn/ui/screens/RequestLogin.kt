/*
 * Makes one login call from an identifier the caller has already cleaned and the password holder's
 * value at call time, returning the LoginResponse unchanged.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.LoginRequest
import `in`.galvivex.earn.data.LoginResponse

internal suspend fun requestLogin(
    api: EarnApi,
    cleanId: String,
    password: MutableState<String>,
): LoginResponse = api.login(LoginRequest(identifier = cleanId, password = password.value))
