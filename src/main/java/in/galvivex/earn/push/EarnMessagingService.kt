/*
 * Receives Firebase Cloud Messaging callbacks and turns them into system notifications. A new
 * token is saved under the same preferences file and key that PushManager uses. It is also sent to
 * the backend when the loaded session value is non-blank. For an incoming message, fields are read
 * from the notification payload first and the data map second. showNotification then builds a tap
 * intent carrying the routing extras, makes sure the channel exists, optionally downloads an image
 * for a big-picture style, and posts the result.
 */
package `in`.galvivex.earn.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import `in`.galvivex.earn.MainActivity
import `in`.galvivex.earn.R
import `in`.galvivex.earn.data.DeviceTokenRequest
import `in`.galvivex.earn.data.Session
import `in`.galvivex.earn.data.createApi
import `in`.galvivex.earn.data.earnUrl
import `in`.galvivex.earn.ui.screens.SupportChatVisibility
import java.net.HttpURLConnection
import java.net.URL
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class EarnMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val prefs = getSharedPreferences("galvivex_push", MODE_PRIVATE)
        prefs.edit().putString("fcm_token", token).apply()

        // Auto-register with the signed-in session's token.
        val authToken = runBlocking { Session(applicationContext).load() }
        // The runBlocking call above waits for the session load on the callback's thread.
        // Registration runs only when that value is non-blank, and any exception from the request
        // is caught inside the coroutine.
        if (!authToken.isNullOrBlank()) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val api = createApi { authToken }
                    api.registerDeviceToken(DeviceTokenRequest(token = token, platform = "android"))
                } catch (e: Exception) { }
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Skip the system notification for support chat messages while the support chat screen is visible
        if (remoteMessage.data["type"] == "support_chat" && SupportChatVisibility.visible) {
            return
        }

        // Each field falls back from the notification payload to the data map to a fixed default.
        // For example, a data-only message with title "Paid" shows "Paid", and a message with
        // neither shows the default title.
        val title = remoteMessage.notification?.title ?: remoteMessage.data["title"] ?: "Acme Earn"
        val body = remoteMessage.notification?.body ?: remoteMessage.data["body"] ?: "New notification from Earn Acme"
        val imageUrl = remoteMessage.notification?.imageUrl?.toString() ?: remoteMessage.data["imageUrl"]
        val link = remoteMessage.data["link"]
        // route defaults to "home", so MainActivity always gets a non-null route extra; the other
        // extras may be null.
        val route = remoteMessage.data["route"] ?: "home"
        val slug = remoteMessage.data["slug"]
        val campaignId = remoteMessage.data["campaignId"]
        val rewardText = remoteMessage.data["rewardText"]
        val tag = remoteMessage.data["tag"]

        showNotification(title, body, imageUrl, link, route, slug, campaignId, rewardText, tag)
    }

    private fun showNotification(
        title: String,
        body: String,
        imageUrl: String?,
        link: String?,
        route: String,
        slug: String?,
        campaignId: String?,
        rewardText: String?,
        tag: String? = null
    ) {
        createNotificationChannel()

        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top of its task, which then
        // receives these extras through onNewIntent.
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("link", link)
            putExtra("route", route)
            putExtra("slug", slug)
            putExtra("campaignId", campaignId)
            putExtra("rewardText", rewardText)
        }
        // PendingIntents that differ only in extras count as equal. A random request code in
        // 1000..99998 keeps a newer notification from overwriting an older one's extras under
        // FLAG_UPDATE_CURRENT.
        val pendingIntent = PendingIntent.getActivity(
            this,
            Random.nextInt(1000, 99999),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setColor(0xFF059669.toInt())
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentIntent(pendingIntent)

        if (!imageUrl.isNullOrBlank()) {
            // The download is synchronous, so posting waits for it. If it yields null, the
            // notification is still shown as plain text.
            val bitmap = downloadBitmap(imageUrl)
            if (bitmap != null) {
                builder.setLargeIcon(bitmap)
                // With rewardText "50" and body "Lead approved", the summary reads "💰 50 • Lead
                // approved"; a blank or missing rewardText shows only the body.
                val bigPicStyle = NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setBigContentTitle(title)
                    .setSummaryText(if (rewardText.isNullOrBlank()) body else "💰 $rewardText • $body")
                builder.setStyle(bigPicStyle)
            }
        }

        // Milliseconds truncated to Int give a changing ID, so untagged notifications stack
        // instead of replacing each other.
        val uniqueId = System.currentTimeMillis().toInt()
        try {
            // Tagged messages all use ID 1 with their tag, so a later message with the same tag
            // replaces the earlier notification.
            if (!tag.isNullOrBlank()) {
                NotificationManagerCompat.from(this).notify(tag, 1, builder.build())
            } else {
                NotificationManagerCompat.from(this).notify(uniqueId, builder.build())
            }
        } catch (e: SecurityException) {
            // Permission not granted on Android 13+.
        }
    }

    /**
     * Called before every post. Creating a channel whose ID already exists does not reset settings
     * the user changed, so repeating it is harmless.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Acme Announcements & Offers",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Instant alerts for lead approvals, commission payouts, and new campaigns"
            enableLights(true)
            lightColor = 0xFF059669.toInt()
            enableVibration(true)
            setShowBadge(true)
        }
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }

    private fun downloadBitmap(urlStr: String): Bitmap? {
        return try {
            // Handle relative paths from backend if any
            val fullUrl = if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://")) {
                if (urlStr.startsWith("/")) "${earnUrl()}$urlStr" else "${earnUrl()}/$urlStr"
            } else urlStr

            val url = URL(fullUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            // Connecting and each read are limited to 8 seconds, bounding how long the image fetch
            // can delay posting.
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.connect()
            try {
                val input = connection.inputStream
                // decodeStream returns null for data it cannot decode, and any URL or I/O error is
                // caught below and also returns null.
                input.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        /**
         * Shared by the builder and the channel, so every notification posts to the channel
         * created here.
         */
        const val CHANNEL_ID = "galvivex_announcements"
    }
}
