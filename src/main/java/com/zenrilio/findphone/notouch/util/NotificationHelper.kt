/*
 * Builds and posts one engagement notification for a numeric type. The type picks the texts and
 * the mode to open, chooses the large or the small custom layout, and serves as both the
 * notification id and the PendingIntent request code. So a new post of a type replaces the old
 * one, and each type keeps its own tap intent. A tap opens SplashActivity, which passes
 * intent_param_mode on to MainActivity.
 */
package com.zenrilio.findphone.notouch.util

import android.Manifest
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
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.ui.SplashActivity

/**
 * The engagement notifications NotificationScheduler posts, one id per type: 4/5 pocket, 6 sound,
 * 7 sign-in, 8 clap; 16..31 feature prompts in the large layout and 32..47 the same topics in the
 * small one (clap, don't touch, pocket, passcode, charger). A tap opens the app in the topic's mode.
 */
object NotificationHelper {
    private const val CHANNEL_ID = "channel_id_push"

    fun showNotification(context: Context, type: Int) {
        // Returns without posting anything when the notification permission is not granted; the
        // caller gets no sign of this.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // (title, detail, short text, mode to open or -1)
        val texts = when (type) {
            // Types other than 4 to 8 fall to the else branch, where (type - 16) % 16 folds both
            // ranges onto 0..15. For example, 19 and 35 both give 3, the don't-touch texts with
            // mode 1, and remainders 12 to 15 give the charger texts with mode 4.
            4, 5 -> intArrayOf(R.string.notify_pocket_title, R.string.notify_pocket_sub, R.string.notify_pocket_short, 2)
            6 -> intArrayOf(R.string.notify_sound_title, R.string.notify_sound_sub, R.string.notify_sound_short, -1)
            7 -> intArrayOf(R.string.notify_sign_title, R.string.notify_sign_sub, R.string.notify_sign_short, -1)
            8 -> intArrayOf(R.string.notify_clap_title, R.string.notify_clap_sub, R.string.notify_clap_short, 0)
            else -> when ((type - 16) % 16) {
                in 0..2 -> intArrayOf(R.string.notify_fun_clap_title, R.string.notify_fun_clap_sub, R.string.notify_fun_clap_short, 0)
                in 3..5 -> intArrayOf(R.string.notify_fun_touch_title, R.string.notify_fun_touch_sub, R.string.notify_fun_touch_short, 1)
                in 6..8 -> intArrayOf(R.string.notify_fun_pocket_title, R.string.notify_fun_pocket_sub, R.string.notify_fun_pocket_short, 2)
                in 9..11 -> intArrayOf(R.string.notify_fun_voice_title, R.string.notify_fun_voice_sub, R.string.notify_fun_voice_short, 3)
                else -> intArrayOf(R.string.charger_alarm, R.string.charger_alarm_feature, R.string.charger_alarm_feature, 4)
            }
        }
        // Types below 32 use the large layout with title and detail, and types from 32 up use the
        // small one with only the short text; so types 4 to 8 also show the large layout.
        val view = if (type < 32) {
            RemoteViews(context.packageName, R.layout.notify_big).apply {
                setTextViewText(R.id.tv_notify_big_title, context.getString(texts[0]))
                setTextViewText(R.id.tv_notify_big_sub, context.getString(texts[1]))
            }
        } else {
            RemoteViews(context.packageName, R.layout.notify_small).apply {
                setTextViewText(R.id.tv_notify_small, context.getString(texts[2]))
            }
        }
        val intent = Intent(context, SplashActivity::class.java)
        if (texts[3] != -1) intent.putExtra("intent_param_mode", texts[3])
        // NEW_TASK is required to start an activity from a context that is not an activity;
        // CLEAR_TOP removes any activities above an existing SplashActivity in the task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val manager = NotificationManagerCompat.from(context)
        // Channels exist only from API 26 on; creating a channel with an id that already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setCustomContentView(view)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, type, intent, AppUtils.getPendingIntentFlags()))
            .build()
        manager.notify(type, notification)
    }
}
