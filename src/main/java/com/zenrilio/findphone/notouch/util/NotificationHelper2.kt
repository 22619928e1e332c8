/*
 * Builds and posts a persistent status-bar notification with four shortcut tiles. A collapsed and
 * an expanded custom layout carry the same tiles. Each tile opens SplashActivity through
 * createStatusPendingIntent with a mode extra from 0 to 3, while tapping the notification body
 * opens SplashActivity with no mode. buildStatusNotification returns the posted Notification, or
 * null in four cases: the remote view switch is off, no application context is available,
 * notification permission is not granted, or a RuntimeException is thrown while building or
 * posting.
 */
package com.zenrilio.findphone.notouch.util

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.zenrilio.findphone.notouch.BaseAppl
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.ui.SplashActivity

abstract class NotificationHelper2 {

    companion object {
        /**
         * This can be called repeatedly, because the fixed notification id 100 makes each post
         * replace the previous one rather than stack. Callers must handle a null result.
         */
        fun buildStatusNotification(): Notification? {
            if (!AppConfigs.isRemoteViewOn) return null
            val context = BaseAppl.getInstance()?.baseContext ?: return null

            val collapsedView = RemoteViews(context.packageName, R.layout.remoteview_status)
            val expandedView = RemoteViews(context.packageName, R.layout.remoteview_status_expanded)

            // Modes are tied to tiles: 0 to rl_remote_find, 1 to rl_remote_touch, 2 to
            // rl_remote_pocket and 3 to rl_remote_passcode. Whatever reads intent_param_mode must
            // agree with these numbers.
            collapsedView.setOnClickPendingIntent(R.id.rl_remote_find, createStatusPendingIntent(context, 0))
            collapsedView.setOnClickPendingIntent(R.id.rl_remote_touch, createStatusPendingIntent(context, 1))
            collapsedView.setOnClickPendingIntent(R.id.rl_remote_pocket, createStatusPendingIntent(context, 2))
            collapsedView.setOnClickPendingIntent(R.id.rl_remote_passcode, createStatusPendingIntent(context, 3))

            collapsedView.setTextViewText(R.id.tv_remote_find, context.getText(R.string.remote_clap))
            collapsedView.setTextViewText(R.id.tv_remote_touch, context.getText(R.string.remote_dont_touch))
            collapsedView.setTextViewText(R.id.tv_remote_pocket, context.getText(R.string.remote_pocket_mode))
            collapsedView.setTextViewText(R.id.tv_remote_passcode, context.getText(R.string.remote_passcode))

            // The expanded view repeats the same bindings. Request code and intent match per mode,
            // so both views get the same PendingIntent for a given tile.
            expandedView.setOnClickPendingIntent(R.id.rl_remote_find, createStatusPendingIntent(context, 0))
            expandedView.setOnClickPendingIntent(R.id.rl_remote_touch, createStatusPendingIntent(context, 1))
            expandedView.setOnClickPendingIntent(R.id.rl_remote_pocket, createStatusPendingIntent(context, 2))
            expandedView.setOnClickPendingIntent(R.id.rl_remote_passcode, createStatusPendingIntent(context, 3))

            expandedView.setTextViewText(R.id.tv_remote_find, context.getText(R.string.remote_clap))
            expandedView.setTextViewText(R.id.tv_remote_touch, context.getText(R.string.remote_dont_touch))
            expandedView.setTextViewText(R.id.tv_remote_pocket, context.getText(R.string.remote_pocket_mode))
            expandedView.setTextViewText(R.id.tv_remote_passcode, context.getText(R.string.remote_passcode))

            try {
                val notificationManager = NotificationManagerCompat.from(context)

                // Channels exist only from Android O. Creating a channel whose id already exists
                // does not add a second one, so this can run on every build. Clearing the sound
                // makes posts on this channel play none.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channelName = context.getString(R.string.notification_permanent)
                    val appName = context.getString(R.string.app_name)
                    val channel = NotificationChannel("channel_id_status", channelName, NotificationManager.IMPORTANCE_DEFAULT)
                    channel.setDescription(appName)
                    channel.setSound(null, null)
                    notificationManager.createNotificationChannel(channel)
                }

                // This must be the same channel id as above, or on O and later the notification
                // goes to a channel that was never created.
                val builder = NotificationCompat.Builder(context, "channel_id_status")
                builder.setTicker(context.getString(R.string.app_name))
                builder.setSmallIcon(R.mipmap.ic_launcher_round)
                builder.setCustomContentView(collapsedView)
                builder.setCustomBigContentView(expandedView)

                val contentIntent = Intent(context, SplashActivity::class.java)
                // The request code is random in 0 to 999, below the tile codes 1000 to 1003. So
                // the body intent never takes over a tile's PendingIntent.
                builder.setContentIntent(
                    PendingIntent.getActivity(
                        context,
                        (Math.random() * 1000).toInt(),
                        contentIntent,
                        AppUtils.getPendingIntentFlags()
                    )
                )
                // An ongoing notification cannot be swiped away by the user.
                builder.setOngoing(true)

                val notification = builder.build()
                // The permission check comes after building, so a denied permission still costs a
                // full build but posts nothing and returns null.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    return null
                }
                notificationManager.notify(100, notification)
                return notification
            } catch (_: RuntimeException) {
                return null
            }
        }

        /**
         * Extras are ignored when PendingIntents are compared. A request code per mode, above the
         * content intent's codes, keeps the four tiles from sharing one PendingIntent and its extras.
         */
        private fun createStatusPendingIntent(context: Context, mode: Int): PendingIntent {
            // For example, mode 2 gets request code 1002. CLEAR_TOP with SINGLE_TOP reuses a
            // SplashActivity already at the top of its task instead of stacking a new one.
            // NEW_TASK lets the launch start from the notification, outside any activity.
            val intent = Intent(context, SplashActivity::class.java)
            intent.putExtra("intent_param_mode", mode)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            return PendingIntent.getActivity(
                context,
                1000 + mode,
                intent,
                AppUtils.getPendingIntentFlags()
            )
        }
    }
}
