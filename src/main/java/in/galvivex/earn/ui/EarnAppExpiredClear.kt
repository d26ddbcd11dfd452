/*
 * Clears the stored session and screen cache, then marks the user as logged out.
 */
package `in`.galvivex.earn.ui

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.Session

suspend fun earnAppExpiredClear(
  session: Session,
  loggedInState: MutableState<Boolean>,
) {
  session.clear()
  ScreenCache.clear()
  loggedInState.value = false
}
