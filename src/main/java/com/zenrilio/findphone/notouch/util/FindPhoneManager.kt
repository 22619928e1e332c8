/*
 * Starts and stops the phone's alert, which combines sound, vibration and flash according to
 * settings read through MmkvUtils, with each one on by default. startAlerts posts the work 500 ms
 * later on the main looper. isRunning blocks repeat starts only during that delay, because
 * triggerAlerts clears it after launching the outputs.
 */
package com.zenrilio.findphone.notouch.util

import android.os.Handler
import android.os.Looper

abstract class FindPhoneManager {
    companion object {
        fun startAlerts() {
            if (isRunning) return
            isRunning = true

            Handler(Looper.getMainLooper()).postDelayed({
                triggerAlerts()
            }, 500)
        }

        private fun triggerAlerts() {
            // Missing settings default to sound on and a ring count of 1; sound plays only when a
            // current voice item with a sound name exists.
            val isSoundEnabled = MmkvUtils.getValue("isopen_sound", true)
            val ringTime = MmkvUtils.getValue("sound_ring_time", 1)

            if (isSoundEnabled) {
                VoiceItem.getCurrent()?.let { voiceItem ->
                    voiceItem.getSoundName()?.let { name ->
                        SoundPlayer.getInstance().play(
                            voiceItem.getSoundSource(),
                            name,
                            ringTime,
                            true
                        )
                    }
                }
            }

            if (MmkvUtils.getValue("isopen_vibration", true)) {
                VibratorHelper.obtain()
                    .vibrate(MmkvUtils.getValue("vibration_code", 1))
            }

            if (MmkvUtils.getValue("isopen_flash", true)) {
                TorchFlasher.getInstance()
                    .flash(MmkvUtils.getValue("flash_code", 1))
            }

            isRunning = false
        }

        /**
         * Stops all three outputs; it does not change isRunning or cancel a start still waiting
         * out its 500 ms delay.
         */
        fun stopAlerts() {
            SoundPlayer.getInstance().stop()
            VibratorHelper.obtain().cancelVibration()
            TorchFlasher.getInstance().stop()
        }

        var isRunning: Boolean = false
    }
}
