/*
 * Groups the push helpers used outside the messaging service. These are a permission check that
 * differs by Android version, a stored flag recording whether the notification prompt was
 * dismissed, token sync with the backend, and a route to the system notification settings. The
 * same preferences file and "fcm_token" key are written by EarnMessagingService, so the stored
 * token is whichever side wrote last. syncPushToken suspends and must be called from a coroutine.
 */
package `in`.galvivex.earn.push

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import `in`.galvivex.earn.data.DeviceTokenRequest
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.apiCall
import kotlinx.coroutines.tasks.await

object PushManager {
    /**
     * Raising this forces one token deletion on each install's next sync. A stored version of 0 or
     * 1 triggers deleteToken and then stores 2, so later calls skip that step.
     */
    private const val CURRENT_CONFIG_VERSION = 2
    private const val PREFS_NAME = "galvivex_push"
    private const val KEY_FCM_TOKEN = "fcm_token"
    private const val KEY_CONFIG_VERSION = "fcm_config_version"
    private const val KEY_PROMPT_DISMISSED = "prompt_dismissed"

    fun isPermissionGranted(context: Context): Boolean {
        // From API 33 the POST_NOTIFICATIONS runtime permission decides; the prompt's dismissal
        // flag is not consulted here.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED
        } else {
            // Below API 33 there is no runtime permission; check whether notifications are enabled
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }

    fun isPromptDismissed(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Returns false until setPromptDismissed has stored a value.
        return prefs.getBoolean(KEY_PROMPT_DISMISSED, false)
    }

    fun setPromptDismissed(context: Context, dismissed: Boolean) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putBoolean(KEY_PROMPT_DISMISSED, dismissed).apply()
    }

    suspend fun syncPushToken(context: Context, api: EarnApi): String? {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val savedVersion = prefs.getInt(KEY_CONFIG_VERSION, 0)

            if (savedVersion < CURRENT_CONFIG_VERSION) {
                // Delete the existing token once per config version so a fresh one is issued
                try {
                    FirebaseMessaging.getInstance().deleteToken().await()
                } catch (e: Exception) { /* ignore */ }
                // The version is stored even when deletion failed, so deletion is attempted only
                // once per version.
                prefs.edit().putInt(KEY_CONFIG_VERSION, CURRENT_CONFIG_VERSION).apply()
            }

            val messaging = FirebaseMessaging.getInstance()
            val token = messaging.token.await()
            // A null or blank token is returned as-is, without being cached or sent.
            if (token.isNullOrBlank()) return token

            // Cache local
            prefs.edit().putString(KEY_FCM_TOKEN, token).apply()

            // Register with the backend along with device model and OS version
            val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
            val osVersion = "Android ${Build.VERSION.RELEASE}"
            // The token is returned once apiCall returns; any exception thrown through here is
            // caught below and yields null.
            apiCall {
                api.registerDeviceToken(DeviceTokenRequest(
                    token = token,
                    platform = "android",
                    deviceName = deviceName,
                    osVersion = osVersion
                ))
            }
            return token
        } catch (_: Exception) {
            // Ignore sync errors here
            return null
        }
    }

    fun openNotificationSettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                // NEW_TASK is needed because context may be an application context rather than an
                // Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Fall back to the general settings screen
            val intent = Intent(Settings.ACTION_SETTINGS).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}
