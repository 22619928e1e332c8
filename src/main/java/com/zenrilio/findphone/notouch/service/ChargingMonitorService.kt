/*
 * A foreground service that watches for the charger being unplugged and then sends the charging
 * alarm broadcast. onCreate marks the service running, registers the power receiver and creates
 * the notification channel. onStartCommand then enters the foreground with notification id 4.
 * onDestroy clears the running flag and unregisters the receiver. The broadcast is skipped while
 * the is_open_close_activity flag in MMKV is true.
 */
package com.zenrilio.findphone.notouch.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import app.notify.ReminderNotifier
import com.zenrilio.findphone.notouch.util.MmkvUtils

/**
 * Foreground service started while the phone charges; when the charger is pulled
 * (ACTION_POWER_DISCONNECTED) it broadcasts the charging alarm action MainActivity listens for.
 */
class ChargingMonitorService : Service() {

    /**
     * The receiver is created with the service and uses the service's sendBroadcast, so it sends
     * only while registered, from onCreate until onDestroy.
     */
    private val powerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_POWER_DISCONNECTED &&
                !MmkvUtils.getValue("is_open_close_activity", false)
            ) {
                sendBroadcast(Intent("com.findphone.clap.antitheft.donttouch.alarm.ACTION_DEVICE_CHARGING"))
            }
        }
    }

    companion object {
        /**
         * A process-wide flag, set in onCreate and cleared in onDestroy, that callers read through
         * isRunning to avoid starting the service twice.
         */
        private var running = false

        fun isRunning(): Boolean {
            return running
        }
    }

    override fun onCreate() {
        super.onCreate()
        running = true
        // ACTION_POWER_DISCONNECTED comes from the system, so the receiver must be exported.
        val filter = IntentFilter(Intent.ACTION_POWER_DISCONNECTED)
        // From Android 13, runtime receivers need an explicit exported or not-exported flag; older
        // versions take the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(powerReceiver, filter, RECEIVER_EXPORTED)
        } else {
            registerReceiver(powerReceiver, filter)
        }
        // The channel must exist before startForeground posts its notification in onStartCommand.
        ReminderNotifier.getInstance().createNotificationChannel(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Id 4 keeps this notification apart from the other services, which use 0, 1 and 3.
        ReminderNotifier.getInstance().startForeground(this, 4, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        // START_STICKY lets the system restart the service after it is killed. A restart passes a
        // null intent, which this method does not read.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
        // Unregistering the receiver here pairs with the registration in onCreate.
        unregisterReceiver(powerReceiver)
    }

    override fun onBind(intent: Intent): IBinder? = null
}
