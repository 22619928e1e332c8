/*
 * Drives the app under Robolectric through its notification paths and checks what the shadowed
 * NotificationManager, ShortcutManager, WorkManager and AccountManager hold afterwards. Most tests
 * begin with a cold start from the launcher intent, which is what leaves the status notification
 * and the shortcuts in place. The engagement test instead sends clock ticks by hand after clearing
 * the stored last-push time, and steers the quiet window through remote-config defaults. Values
 * read back from MmkvUtils show which mode a tap or push stored.
 */
package com.zenrilio.findphone.notouch

import android.Manifest
import android.accounts.AccountManager
import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.zenrilio.findphone.notouch.service.MessagingService
import com.zenrilio.findphone.notouch.ui.MainActivity
import com.zenrilio.findphone.notouch.ui.SplashActivity
import com.zenrilio.findphone.notouch.util.MmkvUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale

/** The status notification, the engagement notifications, push messages, shortcuts and the keep-alive. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * A getter, so every use reads the application context from ApplicationProvider at that
     * moment.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The shadow records every posted notification, so tests can count them or fetch one by its
     * id.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Runs before every test, so the app's notification-permission checks pass before anything
     * tries to post.
     */
    @Before
    fun grantNotifications() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /**
     * Starts the app through the package's launch intent, as the launcher would; the non-null
     * assertion fails the test if there is no launcher activity.
     */
    private fun coldStart() = Start.follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    @Test
    fun statusTileOpensTheAppInItsMode() {
        coldStart()
        // The cold start above is what posts this status notification under id 100.
        val status = notifications.getNotification(100)
        // The shade hands a tapped tile's PendingIntent to its interaction handler.
        var tapped: PendingIntent? = null
        // Inflates the notification's RemoteViews into a throwaway FrameLayout; the handler keeps
        // the PendingIntent of the clicked view and returns true to mark the click handled, so
        // nothing is sent.
        val tiles = status.contentView.apply(app, FrameLayout(app), RemoteViews.InteractionHandler { _, pi, _ -> tapped = pi; true })
        tiles.findViewById<View>(R.id.rl_remote_touch).performClick()
        // The saved Intent behind the PendingIntent is followed for real, and the cast checks that
        // it ends on MainActivity.
        val main = Start.follow(shadowOf(tapped).savedIntent) as MainActivity
        assertEquals(1, main.intent.getIntExtra("intent_param_mode", -1))
        // The tile must both pass mode 1 in the intent and store it as clap_model, so the choice
        // outlives this launch.
        assertEquals(1, MmkvUtils.getValue("clap_model", 0) as Int)
    }

    @Test
    fun shortcutsExistAfterTheStart() {
        coldStart()
        val shortcuts = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        // Compared as an ordered list of pairs: each shortcut id with the mode extra its intent
        // carries, where -1 would mean the extra is missing.
        assertEquals(listOf("shortcut_id_1" to 13, "shortcut_id_2" to 14, "shortcut_id_3" to 15),
            shortcuts.map { it.id to it.intent!!.getIntExtra("intent_param_mode", -1) })
        // Every shortcut enters through SplashActivity rather than opening a screen directly.
        assertTrue(shortcuts.all { it.intent!!.component!!.className == SplashActivity::class.java.name })
    }

    @Test
    fun engagementNotificationsKeepToTheSilentWindowAndTheDailyCap() {
        // The app in the background (a test run earlier in this JVM may leave the process lifecycle started).
        (app as BaseAppl).isForeground = false
        // A minute's tick an hour after the last push (the scheduler's interval).
        fun tick() {
            // A last push time of 0 makes the last push look long past, so every tick counts as
            // due whatever the real clock says.
            MmkvUtils.putValue("last_push_time", 0L)
            // The minute broadcast is sent by hand, so the scheduler runs without waiting for a
            // real minute.
            app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
            // Receivers and anything they post run on the main looper, so it is drained before
            // counting.
            shadowOf(Looper.getMainLooper()).idle()
        }
        val hhmm = SimpleDateFormat("HH:mm", Locale.getDefault())
        // Worked example: at 10:00 the window runs from 12:00 to 11:00, which wraps past midnight
        // and covers every time except 11:00 to 12:00, so 10:00 falls inside it.
        val now = System.currentTimeMillis()
        // Silent from two hours on until one hour from now: now is silent.
        Firebase.remoteConfig.setDefaultsAsync(mapOf("night_silent_notification_config" to
            """{"value":{"startTime":"${hhmm.format(now + 2 * 3600_000)}","endTime":"${hhmm.format(now + 3600_000)}"}}"""))
        tick()
        // Nothing is posted while the current time is inside the silent window.
        assertEquals(0, notifications.size())

        // An empty JSON object leaves no window, so the same kind of tick may now post.
        Firebase.remoteConfig.setDefaultsAsync(mapOf("night_silent_notification_config" to "{}"))
        tick()
        assertEquals(1, notifications.size())
        // Not due again within the interval.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        // This tick does not reset last_push_time, so the push just made still counts as recent.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, notifications.size())
        // Each later slot posts another one until the daily cap (notify_max_count 3) is reached.
        repeat(4) { tick() }
        // Five due ticks in all (one earlier plus four) give only three notifications: the cap
        // blocks the fourth and fifth.
        assertEquals(3, notifications.size())
    }

    @Test
    fun pushOpensThePageItNamesAndQueuesItsWork() {
        // The service is built directly, so onMessageReceived can be called without Firebase
        // delivering anything.
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        fun push(page: String): Intent {
            // The message is built from a raw data bundle holding a body and a jump_page that
            // names the page to open.
            service.onMessageReceived(RemoteMessage(Bundle().apply {
                putString("gcm.n.e", "1")
                putString("gcm.n.body", "Come back")
                putString("jump_page", page)
            }))
            // Reads the notification under id 0 each time; its content intent's saved Intent is
            // what a tap would start.
            return shadowOf(notifications.getNotification(0).contentIntent).savedIntent
        }

        // Page 3 leads to MainActivity and stores 3 as clap_model.
        Start.follow(push("3")) as MainActivity
        assertEquals(3, MmkvUtils.getValue("clap_model", 0) as Int)
        // A non-numeric page such as home yields an intent without the mode extra.
        assertEquals(-1, push("home").getIntExtra("intent_param_mode", -1))
        // The work is looked up by the worker's class name used as a tag; two entries mean each of
        // the two pushes queued its own.
        val work = WorkManager.getInstance(app).getWorkInfosByTag(MessagingService.MyWorker::class.java.name).get()
        assertEquals(2, work.size)
    }

    @Test
    fun keepAliveAddsTheAccountWithAPeriodicSync() {
        shadowOf(Looper.getMainLooper()).idle()
        val account = AccountManager.get(app).getAccountsByType(app.getString(R.string.accountType)).single()
        val syncs = ContentResolver.getPeriodicSyncs(account, app.getString(R.string.contentAuthority))
        // 15 * 60 seconds: one periodic sync every fifteen minutes for the single account.
        assertEquals(15 * 60L, syncs.single().period)
    }
}
