/*
 * Hands push token syncing to PushManager, passing along the caller's context and API client.
 */
package `in`.galvivex.earn.ui

import android.content.Context
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.push.PushManager

suspend fun earnAppPermissionPushSync(context: Context, api: EarnApi) {
  PushManager.syncPushToken(context, api)
}
