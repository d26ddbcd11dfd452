/*
 * Saves the new token and clears cached screens, then sets the auth route to Login and marks the
 * user as logged in.
 */
package `in`.galvivex.earn.ui

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.Session

suspend fun earnAppSignInSave(
  session: Session,
  token: String,
  authState: MutableState<AuthRoute>,
  loggedInState: MutableState<Boolean>,
) {
  session.save(token)
  ScreenCache.clear()
  authState.value = AuthRoute.Login
  loggedInState.value = true
}
