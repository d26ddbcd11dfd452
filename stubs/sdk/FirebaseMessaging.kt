// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which needs Google Play
// services and Google's servers. Only the members the app calls. The token is issued here, on
// the device, and forgotten on delete; a push is handed to the app's service as FCM hands it:
// onMessageReceived with the message's data and notification.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private var current: String? = null

    /** This install's token, issued on first use. */
    val token: Task<String>
        get() = Tasks.forResult(synchronized(this) { current ?: ("fcm-" + UUID.randomUUID()).also { current = it } })

    fun deleteToken(): Task<Void> {
        synchronized(this) { current = null }
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()
        @JvmStatic fun getInstance() = instance
    }
}

/** A push as the service receives it. */
class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?, val imageUrl: Uri? = null)
}

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
    override fun onBind(intent: Intent?): IBinder? = null
}
