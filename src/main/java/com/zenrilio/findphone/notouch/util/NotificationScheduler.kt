/*
 * Decides which single reminder notification, if any, to show on a call, and records it so each
 * kind repeats at most once per day. pushIfDue throttles calls using a stored timestamp and the
 * notification permission. Then checkAndNotify applies a daily cap, a foreground check and a
 * quiet-hour gate before walking a fixed priority list. Every branch that shows something stamps
 * its own MmkvUtils key with now, raises the date-keyed notify_count and reports the event. All
 * state shared across calls therefore lives in storage.
 */
package com.zenrilio.findphone.notouch.util

import android.content.Context
import com.zenrilio.findphone.notouch.BaseAppl

class NotificationScheduler(private val context: Context) {

    fun checkAndNotify() {
        // HOUR_OF_DAY runs from 0 to 23 in the default time zone, so a window such as 8..9 covers
        // 8:00 to 9:59 local time.
        val hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
        // AppUtils.isInTimeRange is given endTime before startTime. Its result is combined with
        // isAlwaysPush below, and either one lets the call continue.
        val isAlwaysPush = AppConfigs.silentNotification.isAlwaysPush
        val isOutsideSilentHours = AppUtils.isInTimeRange(
            AppConfigs.silentNotification.endTime,
            AppConfigs.silentNotification.startTime
        )

        val now = System.currentTimeMillis()
        val notifyMaxCount = AppConfigs.notifyMaxCount
        // The day counter reads 1 when absent and is checked with >. With notifyMaxCount 3, counts
        // 1, 2 and 3 pass, so three notifications can be shown before 4 > 3 stops the day. Because
        // the key starts with the formatted date, a new date starts a fresh count.
        val todayCount = MmkvUtils.getValue(AppUtils.formatDate(now) + "notify_count", 1)

        if (todayCount > notifyMaxCount) return
        // Nothing is shown while the app is in the foreground, and a null application instance
        // does not block.
        if (BaseAppl.getInstance()?.isForeground == true) return
        if (!isAlwaysPush && !isOutsideSilentHours) return

        // From here on, each branch shows at most one notification and returns, so one call never
        // shows two. Earlier branches win when several are due.
        if (hour in 8..9) {
            if (!AppUtils.isSameDay(now, MmkvUtils.getValue("notify_morning_pocket", 0L))) {
                MmkvUtils.putValue("notify_morning_pocket", now)
                MmkvUtils.putValue(AppUtils.formatDate(now) + "notify_count", todayCount + 1)
                EventReporter.sendNotification("morning_pocket", true)
                NotificationHelper.showNotification(context, 4)
                return
            }
        }

        if (hour in 17..18) {
            if (!AppUtils.isSameDay(now, MmkvUtils.getValue("notify_evening_pocket", 0L))) {
                MmkvUtils.putValue("notify_evening_pocket", now)
                MmkvUtils.putValue(AppUtils.formatDate(now) + "notify_count", todayCount + 1)
                EventReporter.sendNotification("evening_pocket", true)
                NotificationHelper.showNotification(context, 5)
                return
            }
        }

        // This branch is not tied to an hour. It is due once per day, but only while that day's
        // sound_count is below 3; otherwise the call falls through.
        if (!AppUtils.isSameDay(now, MmkvUtils.getValue("notify_sound", 0L))) {
            val soundCount = MmkvUtils.getValue(AppUtils.formatDate(now) + "sound_count", 0)
            if (soundCount < 3) {
                MmkvUtils.putValue("notify_sound", now)
                MmkvUtils.putValue(AppUtils.formatDate(now) + "notify_count", todayCount + 1)
                EventReporter.sendNotification("sound", true)
                NotificationHelper.showNotification(context, 6)
                return
            }
        }

        if (hour in 11..12) {
            // This needs sign-in unfinished, no sign-in today and no sign reminder yet today.
            if (!SignInHelper.hasFinishedSignIn() && !SignInHelper.isSignedInToday() &&
                !AppUtils.isSameDay(now, MmkvUtils.getValue("notify_sign", 0L))
            ) {
                MmkvUtils.putValue("notify_sign", now)
                MmkvUtils.putValue(AppUtils.formatDate(now) + "notify_count", todayCount + 1)
                EventReporter.sendNotification("sign", true)
                NotificationHelper.showNotification(context, 7)
                return
            }
        }

        // Due only when today_open is from today and no clap reminder has been shown today. The
        // clapWindow must also have passed since that open, as judged by
        // AppUtils.isTimeDifferenceExceeded.
        if (AppUtils.isSameDay(now, MmkvUtils.getValue("today_open", 0L)) &&
            !AppUtils.isSameDay(now, MmkvUtils.getValue("notify_clap", 0L)) &&
            AppUtils.isTimeDifferenceExceeded(
                now,
                MmkvUtils.getValue("today_open", 0L),
                TimingConfig.clapWindow
            )
        ) {
            MmkvUtils.putValue("notify_clap", now)
            MmkvUtils.putValue(AppUtils.formatDate(now) + "notify_count", todayCount + 1)
            EventReporter.sendNotification("clap", true)
            NotificationHelper.showNotification(context, 8)
            return
        }

        // The first feature notification not yet shown today is shown, the rest wait
        if (notifyOnce("notif_clap_hear", "clap_hear", 16)) return
        if (notifyOnce("notif_clap_miss", "clap_miss", 32)) return
        if (notifyOnce("notif_clap_magic", "clap_magic", 17)) return
        if (notifyOnce("notif_clap_clapped", "clap_clapped", 33)) return
        if (notifyOnce("notif_clap_easy", "clap_easy", 18)) return
        if (notifyOnce("notif_clap_find", "clap_find", 34)) return
        if (notifyOnce("notif_touch_harass", "touch_harass", 19)) return
        if (notifyOnce("notif_touch_touched", "touch_touched", 35)) return
        if (notifyOnce("notif_touch_alarm", "touch_alarm", 20)) return
        if (notifyOnce("notif_touch_no", "touch_no", 36)) return
        if (notifyOnce("notif_touch_safety", "touch_safety", 21)) return
        if (notifyOnce("notif_touch_protect", "touch_protect", 37)) return
        if (notifyOnce("notif_pocket_move", "pocket_move", 22)) return
        if (notifyOnce("notif_pocket_remove", "pocket_remove", 38)) return
        if (notifyOnce("notif_pocket_stay", "pocket_stay", 23)) return
        if (notifyOnce("notif_pocket_pocket", "pocket_pocket", 39)) return
        if (notifyOnce("notif_pocket_theft", "pocket_theft", 24)) return
        if (notifyOnce("notif_pocket_out", "pocket_out", 40)) return
        if (notifyOnce("notif_code_respond", "code_respond", 25)) return
        if (notifyOnce("notif_code_call", "code_call", 41)) return
        if (notifyOnce("notif_code_shout", "code_shout", 26)) return
        if (notifyOnce("notif_code_set", "code_set", 42)) return
        if (notifyOnce("notif_code_locate", "code_locate", 27)) return
        if (notifyOnce("notif_code_finder", "code_finder", 43)) return
        if (notifyOnce("notif_charger_alarm", "charger_alarm", 28)) return
        if (notifyOnce("notif_charger_remind", "charger_remind", 44)) return
        if (notifyOnce("notif_charger_unplug", "charger_unplug", 29)) return
        if (notifyOnce("notif_charger_alert", "charger_alert", 45)) return
        if (notifyOnce("notif_charger_ensure", "charger_ensure", 30)) return
        if (notifyOnce("notif_charger_on", "charger_on", 46)) return
        if (notifyOnce("notif_charger_disconnect", "charger_disconnect", 31)) return
        notifyOnce("notif_charger_use", "charger_use", 47)
    }

    fun pushIfDue() {
        val now = System.currentTimeMillis()
        // The elapsed time must be strictly greater than the interval. A missing timestamp reads
        // as 0, so the first call passes for any interval shorter than the current epoch time.
        if (now - MmkvUtils.getValue("last_push_time", 0L) > TimingConfig.pushInterval) {
            if (PermissionHelper.hasNotificationPermission(context)) {
                // The timestamp is saved before checkAndNotify, so the interval restarts even when
                // that call shows nothing. Without permission nothing is saved, and the next call
                // checks again.
                MmkvUtils.putValue("last_push_time", now)
                checkAndNotify()
            }
        }
    }

    // Shows the notification if it was not shown today; returns whether it was shown
    private fun notifyOnce(prefKey: String, eventName: String, notifyId: Int): Boolean {
        val now = System.currentTimeMillis()
        // This re-reads the day counter instead of taking the caller's. checkAndNotify writes
        // nothing on any path that falls through to here, so the value is the same.
        val todayCount = MmkvUtils.getValue(AppUtils.formatDate(now) + "notify_count", 1)
        if (!AppUtils.isSameDay(now, MmkvUtils.getValue(prefKey, 0L))) {
            MmkvUtils.putValue(prefKey, now)
            MmkvUtils.putValue(AppUtils.formatDate(now) + "notify_count", todayCount + 1)
            EventReporter.sendNotification(eventName, true)
            NotificationHelper.showNotification(context, notifyId)
            return true
        }
        return false
    }
}
