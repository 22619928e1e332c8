/*
 * Provides one shared helper that plays repeating vibration patterns. obtain builds the single
 * instance with double-checked locking around the application context. The platform Vibrator is
 * fetched lazily on first use, and that fetch also acquires a partial wake lock with a ten-minute
 * timeout. vibrate repeats its pattern from index 0 until cancelVibration stops it.
 */
package com.zenrilio.findphone.notouch.util

import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.zenrilio.findphone.notouch.BaseAppl

class VibratorHelper(private val context: Context) {
    companion object {
        /**
         * Volatile so a thread passing the unsynchronized first check sees an instance that
         * another thread has fully published.
         */
        @Volatile
        private var instance: VibratorHelper? = null
        /**
         * Waveform timings alternate off and on, starting with a delay. Repeating from index 0
         * gives 500 ms off and 500 ms on, or 1000/1000 for the long pattern.
         */
        private val shortPattern = longArrayOf(500, 500)
        private val longPattern = longArrayOf(1000, 1000)

        fun obtain(): VibratorHelper {
            return instance ?: synchronized(this) {
                instance ?: VibratorHelper(BaseAppl.getContext()?.applicationContext!!).also {
                    instance = it
                }
            }
        }

        private fun createVibrator(helper: VibratorHelper): Vibrator {
            // Keeps the CPU awake for up to ten minutes.
            val minutes = 10
            // Runs only when the lazy vibrator is first created, not on each vibrate call, so the
            // lock is taken once per helper and only its timeout ends it here.
            helper.wakeLock?.acquire((minutes * 60 * 1000L))

            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = helper.context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vibratorManager.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                helper.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
        }
    }

    private var wakeLock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::VibrationWakeLock")

    private val vibrator = lazy { createVibrator(this) }

    private fun getVibrator(): Vibrator = vibrator.value

    fun cancelVibration() {
        getVibrator().cancel()
    }

    fun vibrate(code: Int) {
        // Only code 1 selects the short pattern. Every other value, including 0 or negatives, gets
        // the long one.
        val vibrationPattern = if (code == 1) shortPattern else longPattern

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getVibrator().vibrate(VibrationEffect.createWaveform(vibrationPattern, 0))
        } else {
            @Suppress("DEPRECATION")
            getVibrator().vibrate(vibrationPattern, 0)
        }
    }
}
