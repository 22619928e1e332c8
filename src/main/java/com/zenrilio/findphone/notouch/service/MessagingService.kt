/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed registration token is logged, a data
 * payload enqueues a one-time WorkManager job, and a notification payload becomes a local
 * notification. Tapping that notification opens MainActivity, carrying the message's "jump_page"
 * data value as an integer extra, so one message can both schedule work and show a notification.
 * Every notification uses the "fcm_default_channel" channel, which showNotification creates on
 * Android 8.0 and later before posting.
 */
package com.zenrilio.findphone.notouch.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.ui.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MessagingService : FirebaseMessagingService() {

    /**
     * Whether a data payload is handled by a WorkManager job.
     */
    private fun shouldUseWorker(): Boolean {
        return true
    }

    /**
     * Schedule async work using WorkManager.
     */
    private fun enqueueWorker() {
        val work = OneTimeWorkRequest.Builder(MyWorker::class.java).build()
        // WorkManager persists the request, so the job can run after this service's short callback
        // has returned.
        WorkManager.getInstance(this).beginWith(work).enqueue()
    }

    private fun logShortLivedTaskDone() {
        Log.d(TAG, "Short lived task is done.")
    }

    private fun showNotification(notificationBody: String, notificationPage: String?) {
        // Create an intent to open MainActivity with the page to jump to
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // A numeric page such as "3" becomes the Int 3; a missing or non-numeric value such as
            // "home" stores a null extra under the key.
            putExtra("intent_param_mode", notificationPage?.toIntOrNull())
            // A unique action makes this Intent differ from earlier ones under
            // Intent.filterEquals, so the PendingIntent below is built for it and carries its own
            // extras.
            action = System.currentTimeMillis().toString()
        }

        // FLAG_IMMUTABLE sets the mutability that Android 12 and later require;
        // FLAG_CANCEL_CURRENT discards any earlier matching PendingIntent for request code 1.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this,
            1,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(
            RingtoneManager.TYPE_NOTIFICATION
        )
        val notificationBuilder = NotificationCompat.Builder(
            this,
            "fcm_default_channel"
        )
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("FCM Message")
            .setContentText(notificationBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must equal the one given to the builder above, or the notification is
            // not shown on Android 8.0 and later; recreating an existing channel does not
            // duplicate it.
            val channel = NotificationChannel(
                "fcm_default_channel",
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 makes each new message replace the previous notification rather than
        // stack beside it.
        notificationManager.notify(0, notificationBuilder.build())
    }

    private fun sendTokenToServer(token: String?) {
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        sendTokenToServer(token)
    }

    /**
     * Called when message is received.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: ${remoteMessage.data}")
            if (shouldUseWorker()) {
                enqueueWorker()
            } else {
                logShortLivedTaskDone()
            }
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
            // A null body is passed on as the text "null".
            showNotification(it.body.toString(), remoteMessage.data["jump_page"])
        }
    }

    companion object {

        private const val TAG = "MessagingService"
    }

    class MyWorker(appContext: Context, workerParams: WorkerParameters) :
        Worker(appContext, workerParams) {
        override fun doWork(): Result {
            return Result.success()
        }
    }

}
