/*
 * Hands push token syncing to PushManager, passing along the given context and API client.
 */
package `in`.galvivex.earn.ui

import android.content.Context
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.push.PushManager

suspend fun earnAppStartupPushSync(context: Context, api: EarnApi) {
  PushManager.syncPushToken(context, api)
}
