/*
 * A broadcast receiver that, on each minute tick, asks NotificationScheduler whether a
 * notification is due and posts it.
 */
package com.zenrilio.findphone.notouch.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zenrilio.findphone.notouch.util.NotificationScheduler

/**
 * Receives ACTION_TIME_TICK (once a minute) and lets the scheduler post a notification when one is
 * due.
 */
class TimeTickerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // ACTION_TIME_TICK reaches only receivers registered at runtime, so this receiver works
        // only if it is registered in code.
        if (intent.action == Intent.ACTION_TIME_TICK) {
            // A new scheduler is made on every tick, so it keeps no state in memory from one
            // minute to the next.
            NotificationScheduler(context).pushIfDue()
        }
    }
}
