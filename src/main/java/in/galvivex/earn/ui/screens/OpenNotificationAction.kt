/*
 * Acts as a click callback for one notification. It starts the mark-all-read API call in the
 * background and selects dto at once.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState

import `in`.galvivex.earn.data.NotificationDto
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.AppCtx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenNotificationAction(private val scope: CoroutineScope, private val dto: NotificationDto, private val ctx: AppCtx, private val state: MutableState<NotificationDto?>) : () -> Unit {
  /**
   * launch returns immediately, so state is set before the API call finishes, and the call's
   * result is ignored.
   */
  override fun invoke() { scope.launch { apiCall { ctx.api.markNotificationsRead() } }; state.value = dto }
}
