/*
 * An activity that records a reminder-notification tap through EventReporter and closes at once,
 * without a UI of its own.
 */
package com.zenrilio.findphone.notouch.notification

import android.app.Activity
import android.os.Bundle
import com.zenrilio.findphone.notouch.util.EventReporter

/**
 * Top of the stack a reminder notification opens (MainActivity beneath it): it reports the tap and
 * finishes at once, leaving MainActivity with the notification's mode.
 */
class NotificationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventReporter.reportNotification("reminder", false)
        // Because finish() runs in onCreate, the activity never shows, and the screen below it
        // becomes visible again.
        finish()
    }
}
