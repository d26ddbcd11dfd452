/*
 * Saves the token and clears cached screens, then increments the session version so anything
 * reading it sees a new value.
 */
package `in`.galvivex.earn.ui

import androidx.compose.runtime.MutableIntState
import `in`.galvivex.earn.data.Session

suspend fun earnAppSwitchedSave(
  session: Session,
  token: String,
  sessionVersionState: MutableIntState,
) {
  session.save(token)
  ScreenCache.clear()
  sessionVersionState.value += 1
}
