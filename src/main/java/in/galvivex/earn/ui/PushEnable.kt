package `in`.galvivex.earn.ui

import android.content.Context
import android.widget.Toast

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.push.PushManager

/** Syncs this device's push token with the backend, then confirms with a toast. */
suspend fun enablePushNotifications(context: Context, api: EarnApi) {
    // The toast appears only after the sync returns. If the sync throws, the toast is skipped.
    PushManager.syncPushToken(context, api)
    Toast.makeText(context, "Push notifications enabled!", Toast.LENGTH_SHORT).show()
}
