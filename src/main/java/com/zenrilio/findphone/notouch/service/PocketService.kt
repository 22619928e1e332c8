/*
 * Runs as a sticky foreground service that watches the proximity and light sensors and broadcasts
 * com.zenrilio.findphone.notouch.ACTION_DEVICE_POCKET when the phone seems to leave a pocket:
 * proximity going from near to far, or light rising from under 150 lux to over it. Both paths
 * share lastEventTime, allowing one broadcast per two seconds. Both also stay silent while the
 * "is_open_close_activity" flag is true, which CloseActivity holds while it is open. The static
 * running flag is true from onCreate until onDestroy.
 */
package com.zenrilio.findphone.notouch.service

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.IBinder
import com.zenrilio.findphone.notouch.util.MmkvUtils
import app.notify.ReminderNotifier

class PocketService : Service(), SensorEventListener {
    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private var proximitySensor: Sensor? = null
    private var lightSensor: Sensor? = null
    /**
     * Starts at 0, so the first qualifying transition always passes the two-second check.
     */
    private var lastEventTime: Long = 0
    private var wasDark = false
    private var wasNear = false

    companion object {
        private const val POCKET_DELAY_MS = 2000 // 2 seconds
        private var running = false

        fun isRunning(): Boolean {
            return running
        }
    }

    override fun onCreate() {
        super.onCreate()
        running = true
        wasDark = false
        wasNear = false
        // sensor
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // getDefaultSensor returns null on devices without that sensor; the proximity branch
        // checks for null before reading maximumRange.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
        sensorManager.registerListener(
            this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL
        )
        sensorManager.registerListener(
            this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL
        )
        sensorManager.registerListener(
            this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL
        )

        // Create the notification channel
        ReminderNotifier.getInstance().createNotificationChannel(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
        sensorManager.unregisterListener(this)
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onSensorChanged(event: SensorEvent?) {
        // Proximity: near, then far, means the device left the pocket
        if (event?.sensor?.type == Sensor.TYPE_PROXIMITY) {
            val distance = event.values[0]

            val sensor = proximitySensor
            if (sensor != null) {
                // Many proximity sensors report only two values, 0 for near and maximumRange for
                // far; with a 5.0 range, a reading of 0.0 sets wasNear and a later 5.0 reaches the
                // check below.
                if (distance >= sensor.maximumRange) {
                    // Far
                    if (wasNear) {
                        wasNear = false
                        val currentTime = System.currentTimeMillis()
                        // The far transition is consumed even when no broadcast is sent: a trigger
                        // 1.5 s after the last one still resets wasNear.
                        if (currentTime - lastEventTime > POCKET_DELAY_MS && !MmkvUtils.getValue("is_open_close_activity", false)) {
                            lastEventTime = currentTime
                            val broadcastIntent = Intent("com.zenrilio.findphone.notouch.ACTION_DEVICE_POCKET")
                            sendBroadcast(broadcastIntent)
                        }
                    }
                } else {
                    // Near
                    wasNear = true
                }
            }
        }

        if (event?.sensor?.type == Sensor.TYPE_LIGHT) {
            val lux = event.values[0]

            // Check if it was previously dark
            if (lux < 150) {
                wasDark = true
            } else if (wasDark && lux > 150) {
                wasDark = false
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastEventTime > POCKET_DELAY_MS && !MmkvUtils.getValue("is_open_close_activity", false)) {
                    lastEventTime = currentTime
                    val broadcastIntent = Intent("com.zenrilio.findphone.notouch.ACTION_DEVICE_POCKET")
                    sendBroadcast(broadcastIntent)
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Handle accuracy changes if needed
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Build and show the notification in the foreground
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Id 1101 is the notification CloseActivity cancels when it closes; on Android 10 and
            // later the three-argument form declares the special-use foreground type.
            startForeground(
                1101, ReminderNotifier.getInstance()
                    .buildNotification(this, 2), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            )
        } else {
            startForeground(
                1101, ReminderNotifier.getInstance()
                    .buildNotification(this, 2)
            )
        }
        // Restart the service if it's killed
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
    }
}
