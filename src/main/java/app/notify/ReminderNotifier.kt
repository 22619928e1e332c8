/*
 * Builds the app's reminder notification from a custom RemoteViews layout that shows the app name
 * and a feature text and icon chosen by mode. Tapping it launches MainActivity with that mode and
 * then NotificationActivity on top. One shared instance comes from getInstance. Building it reads
 * the stored show date and count from MmkvUtils, and resets the count when the stored date is not
 * today's. On Android O and later, createNotificationChannel has to run before anything posted on
 * "global_channel" can appear. startForeground then builds the notification and attaches it to a
 * service under id 1101.
 */
package app.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.notification.NotificationActivity
import com.zenrilio.findphone.notouch.ui.MainActivity
import com.zenrilio.findphone.notouch.util.AppUtils
import com.zenrilio.findphone.notouch.util.MmkvUtils
import java.util.Calendar

class ReminderNotifier {

    companion object {
        @Volatile
        private var INSTANCE: ReminderNotifier? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock keeps two threads that both passed the first check from
         * each creating an instance.
         */
        fun getInstance(): ReminderNotifier =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: ReminderNotifier().also { INSTANCE = it }
            }
    }

    private var showDate = 0
    private var showCount = 0

    init {
        try {
            // Calendar.DATE is the day of the month, 1 to 31. The check therefore treats the 5th
            // of one month and the 5th of the next as the same day, and the stored default of 0
            // never matches.
            showDate = Calendar.getInstance().get(Calendar.DATE)
            val sameDay =
                showDate == MmkvUtils.getValue("TIMER_NOTI_SHOW_DATE", 0)
            if (sameDay) {
                showCount = MmkvUtils.getValue("TIMER_NOTI_SHOW_COUNT", 0)
            } else {
                showCount = 0
                // Saves the reset count together with today's date, so instances created later in
                // the same day read the stored count instead of resetting it.
                MmkvUtils.putValue("TIMER_NOTI_SHOW_COUNT", 0)
                MmkvUtils.putValue("TIMER_NOTI_SHOW_DATE", showDate)
            }
        } catch (t: Throwable) {
            // Any storage failure is swallowed, so construction still succeeds; showCount keeps 0
            // or whatever was assigned before the failure.
            t.printStackTrace()
        }
    }


    /**
     * Returns the intents for PendingIntent.getActivities, which starts them as a back stack with
     * the last one on top. NotificationActivity therefore appears over MainActivity.
     */
    private fun buildIntents(
        context: Context,
        mode: Int
    ): Array<Intent?> {

        val mainIntent =
            Intent(context, MainActivity::class.java).apply {
                putExtra("intent_param_mode", mode)
                // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, closing the activities
                // above it, and delivers the new mode to it instead of stacking a second copy.
                flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

        val notificationIntent =
            Intent(context, NotificationActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

        return arrayOf(mainIntent, notificationIntent)
    }


    /**
     * Fills the layout for a mode from 0 to 4. For any other mode, detail stays empty, image stays
     * 0 and intents stays null, so only the title is set and the layout gets no click action.
     */
    private fun bindReminderViews(
        context: Context,
        mode: Int,
        bottomBtnText: String,
        remindView: RemoteViews
    ) {

        val appName = context.getString(R.string.app_name)

        var image = 0
        var detail = ""
        var intents: Array<Intent?>? = null


        when (mode) {

            0 -> {
                detail = context.getString(R.string.clap_to_find_phone)
                intents = buildIntents(context, 0)
                image = R.mipmap.ic_launcher_round
            }

            1 -> {
                detail = context.getString(R.string.dont_touch_feature)
                intents = buildIntents(context, 1)
                image = R.mipmap.ic_launcher_round
            }

            2 -> {
                detail = context.getString(R.string.pocket_mode_feature)
                intents = buildIntents(context, 2)
                image = R.mipmap.ic_launcher_round
            }

            3 -> {
                detail = context.getString(R.string.passcode_feature)
                intents = buildIntents(context, 3)
                image = R.mipmap.ic_launcher_round
            }

            4 -> {
                detail = context.getString(R.string.charger_alarm_feature)
                intents = buildIntents(context, 4)
                image = R.mipmap.ic_launcher_round
            }
        }

        /** title */
        if (!TextUtils.isEmpty(appName)) {
            remindView.setTextViewText(R.id.reminder_title, appName)
        }

        /** detail */
        if (!TextUtils.isEmpty(detail)) {
            remindView.setTextViewText(R.id.reminder_detail, detail)
        }

        /** image */
        if (image != 0) {
            remindView.setImageViewResource(R.id.reminder_image, image)
        }

        /** click intent */
        if (intents != null) {

            // Every mode uses request code 1101, and the system treats PendingIntents whose
            // intents differ only in extras as the same one. Whether a newer mode's extra replaces
            // the older one therefore depends on AppUtils.getPendingIntentFlags.
            remindView.setOnClickPendingIntent(
                R.id.remind_notification_layout,
                PendingIntent.getActivities(
                    context,
                    1101,
                    intents,
                    AppUtils.getPendingIntentFlags()
                )
            )
        }
    }

    fun createNotificationChannel(context: Context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The id must match the one buildNotification passes. Once a channel exists, creating
            // it again with the same id does not change its importance or sound.
            val channel =
                NotificationChannel("global_channel", "global_channel", NotificationManager.IMPORTANCE_DEFAULT)

            channel.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                Notification.AUDIO_ATTRIBUTES_DEFAULT
            )

            val notificationManager =
                context.getSystemService(NotificationManager::class.java)

            // If the service lookup returns null, no channel is created.
            notificationManager?.createNotificationChannel(channel)
        }
    }

    fun buildNotification(context: Context, mode: Int): Notification {

        val layoutId = R.layout.notification_remind_window_simple

        val remindView = RemoteViews(context.packageName, layoutId)

        // Passes an empty bottomBtnText; the binding reads only the mode and context.
        bindReminderViews(context, mode, "", remindView)

        // The channel id takes effect on Android O and later, while setPriority governs importance
        // on earlier versions.
        return NotificationCompat.Builder(context, "global_channel")
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContent(remindView)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
    }

    /**
     * Puts a mode's service in the foreground with this notification (id 1101, which CloseActivity
     * cancels), with its service type from Android Q on.
     */
    fun startForeground(service: Service, mode: Int, serviceType: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(1101, buildNotification(service, mode), serviceType)
        } else {
            service.startForeground(1101, buildNotification(service, mode))
        }
    }
}
