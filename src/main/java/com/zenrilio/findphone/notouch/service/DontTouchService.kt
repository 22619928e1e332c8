/*
 * A foreground service that detects the phone being moved with the accelerometer and sends
 * ACTION_DEVICE_TOUCH. The first reading after start, and after each trigger, becomes the resting
 * baseline. Later readings are compared with it per axis against a threshold taken from the same
 * "sound_sensitivity" setting the clap service uses. Triggers are at least 2 s apart and are
 * suppressed while is_open_close_activity is set. The listener is registered in onCreate and
 * removed in onDestroy.
 */
package com.zenrilio.findphone.notouch.service

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.IBinder
import app.notify.ReminderNotifier
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.MmkvUtils
import kotlin.math.abs

/**
 * Foreground service that watches the accelerometer while the phone lies still and broadcasts
 * ACTION_DEVICE_TOUCH when it is moved. The first reading is the resting position; a change of
 * more than the sensitivity threshold on any axis counts as a touch.
 */
class DontTouchService : Service(), SensorEventListener {
    private lateinit var sensorManager: SensorManager
    /**
     * Null means the next reading becomes the baseline.
     */
    private var rest: FloatArray? = null
    private var lastEventTime: Long = 0

    companion object {
        private const val TOUCH_DELAY_MS = 2000
        private var running = false

        fun isRunning(): Boolean {
            return running
        }
    }

    override fun onCreate() {
        super.onCreate()
        running = true
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        sensorManager.registerListener(
            this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL
        )
        ReminderNotifier.getInstance().createNotificationChannel(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
        sensorManager.unregisterListener(this)
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onSensorChanged(event: SensorEvent?) {
        if (event?.sensor?.type != Sensor.TYPE_ACCELEROMETER) return
        // The three axes are copied, so the baseline does not follow later changes to the event's
        // array.
        val values = event.values.copyOf(3)
        val start = rest
        if (start == null) {
            rest = values
            return
        }
        // Sensitivity 0..100 maps to 3.0..0.5 m/s² of movement.
        val sensitivity = MmkvUtils.getValue("sound_sensitivity", AppConfigs.instance.sliderSensitivity)
        // For example, sensitivity 50 gives 3 - 1.25 = 1.75 m/s², 0 gives 3.0 and 100 gives 0.5.
        // The value is clamped to 0..100 first.
        val threshold = 3f - 2.5f * sensitivity.coerceIn(0f, 100f) / 100f
        // One axis is enough: a change from 0.0 to 2.0 on x alone passes a 1.75 threshold.
        val moved = (0..2).any { abs(values[it] - start[it]) > threshold }
        val now = System.currentTimeMillis()
        if (moved && now - lastEventTime > TOUCH_DELAY_MS &&
            !MmkvUtils.getValue("is_open_close_activity", false)
        ) {
            lastEventTime = now
            // After a trigger, the next reading becomes the new baseline, so a phone left in its
            // new position does not trigger again. If a move is suppressed by the cooldown or the
            // flag, the old baseline stays, and the move can trigger on a later reading.
            rest = null
            sendBroadcast(Intent("com.zenrilio.findphone.notouch.ACTION_DEVICE_TOUCH"))
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Id 1 keeps this notification apart from the other services.
        ReminderNotifier.getInstance().startForeground(this, 1, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        return START_STICKY
    }
}
