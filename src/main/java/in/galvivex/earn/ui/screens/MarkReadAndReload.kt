package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.NotificationsResponse
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.Loader

import kotlinx.coroutines.CoroutineScope

/** Mark everything read, then re-fetch the list. */
internal suspend fun CoroutineScope.markReadAndReload(list: Loader<NotificationsResponse>, ctx: AppCtx) {
  // one call clears them all
  apiCall { ctx.api.markNotificationsRead() }
  // Runs only after the mark-read call returns, so the refetch sees the cleared state.
  list.reload()
}
