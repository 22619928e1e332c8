/*
 * Plays one sound at a time, from a packaged asset or a file path, through a single MediaPlayer
 * held by a lazily created singleton. Each play call first stops the previous sound. It then sets
 * the music volume from the saved slider value and forces the built-in speaker before asynchronous
 * preparation, and playback starts once the player is prepared. Completion posts a SoundEvent on
 * RxBus and restores the normal audio route, as stop() does. Looping sounds can be cut off by a
 * delayed Runnable on the main-thread handler, which stop() cancels.
 */
package com.zenrilio.findphone.notouch.util

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.zenrilio.findphone.notouch.BaseAppl
import com.zenrilio.findphone.notouch.model.SoundEvent
import java.io.IOException

class SoundPlayer private constructor(private val appContext: Context) {

    private var mediaPlayer: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())
    private var stopTask: Runnable? = null

    // Applies the saved volume and routes the sound to the built-in speaker
    private fun setupAudioRoute(player: MediaPlayer) {

        // The Float default selects MMKV's float decoder, and the stored value is clamped to 0 to
        // 100 percent.
        val volume = MmkvUtils.getValue(
            "sound_volume",
            AppConfigs.instance.sliderVolume
        )
            .coerceIn(0f, 100f)

        val audioManager =
            appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val maxMediaVolume =
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        // This converts percent to stream steps and truncates the result: 50 percent with a
        // maximum of 15 gives 7.5, which is set as 7.
        val targetVolume = (volume * maxMediaVolume / 100f).toInt()


        // Communication mode is set before a communication device is chosen, and restoreAudioRoute
        // puts MODE_NORMAL back.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION

        audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            targetVolume,
            0
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // Each built-in speaker found is passed to setCommunicationDevice, so when there are
            // several, the last one wins.
            audioManager.availableCommunicationDevices.forEach {
                if (it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    audioManager.setCommunicationDevice(it)
                }
            }

        } else {

            audioManager.isSpeakerphoneOn = true
        }
    }

    // Hands the speaker route and the normal audio mode back once the sound is over
    private fun restoreAudioRoute() {
        val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            audioManager.clearCommunicationDevice()
        } else {
            audioManager.isSpeakerphoneOn = false
        }
        audioManager.mode = AudioManager.MODE_NORMAL
    }

    fun play(
        code: String,
        assetFileName: String,
        autoStopOption: Int,
        loopOption: Boolean
    ) {
        // Only the code "custom" treats the name as a filesystem path. Any other code reads a
        // packaged asset.
        if (code == "custom") {
            playFile(assetFileName, autoStopOption, loopOption)
        } else {
            playAsset(assetFileName, autoStopOption, loopOption)
        }
    }

    fun playAsset(assetFileName: String, autoStopOption: Int, loopOption: Boolean) {

        // Stopping first releases the previous player, restores the route and cancels its timer,
        // so only one sound plays at a time.
        stop()

        try {

            // A missing asset throws an IOException, which is caught below, and then nothing
            // plays.
            val afd = appContext.assets.openFd(assetFileName)

            mediaPlayer = MediaPlayer().apply {

                // Completion does not fire while isLooping is true, so this path ends one-shot
                // sounds, and looping sounds end through stop().
                setOnCompletionListener {
                    RxBus.post(SoundEvent())
                    release()
                    mediaPlayer = null
                    restoreAudioRoute()
                }

                setDataSource(
                    afd.fileDescriptor,
                    afd.startOffset,
                    afd.length
                )
                afd.close()

                setupAudioRoute(this)

                prepareAsync()

                setOnPreparedListener {
                    isLooping = loopOption
                    start()
                }
            }

            // Only looping sounds get a timer, because one-shot sounds end on their own. Option 5
            // skips the timer.
            if (loopOption && autoStopOption != 5) {
                scheduleAutoStop(autoStopOption)
            }

        } catch (e: IOException) {
        }
    }

    fun playFile(filePath: String, autoStopOption: Int, loopOption: Boolean) {

        stop()

        try {

            // Held before setDataSource, so stop() releases it when the file cannot be read.
            mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {

                setOnCompletionListener {
                    RxBus.post(SoundEvent())
                    release()
                    mediaPlayer = null
                    restoreAudioRoute()
                }

                setDataSource(filePath)

                setupAudioRoute(this)

                prepareAsync()

                setOnPreparedListener {
                    isLooping = loopOption
                    start()
                }
            }

            if (loopOption && autoStopOption != 5) {
                scheduleAutoStop(autoStopOption)
            }

        } catch (e: IOException) {
            stop()
        }
    }

    fun stop() {

        // Any exception from isPlaying, stop, release or restoring the route is swallowed. The
        // finally block still clears the field and the timer.
        try {

            mediaPlayer?.apply {

                if (isPlaying) {
                    stop()
                }

                release()
                restoreAudioRoute()
            }

        } catch (_: Exception) {

        } finally {

            mediaPlayer = null
            // A stopped sound's timer must not cut off the next one, which may not loop.
            stopTask?.let { handler.removeCallbacks(it) }
        }
    }

    // Option 5 means the sound is never stopped automatically
    private fun scheduleAutoStop(autoStopOption: Int) {

        // The seconds for each option are: 2 gives 20, 3 gives 30, 4 gives 60, 5 returns without a
        // timer, and any other value, such as 1, gives 10. Option 3 therefore posts the stop after
        // 30000 ms.
        val delaySeconds = when (autoStopOption) {
            2 -> 20
            3 -> 30
            4 -> 60
            5 -> return
            else -> 10
        }

        // Any pending timer from an earlier schedule is removed, so only the latest one fires.
        stopTask?.let { handler.removeCallbacks(it) }

        stopTask = Runnable {
            stop()
        }

        handler.postDelayed(
            stopTask!!,
            delaySeconds * 1000L
        )
    }

    companion object {

        @Volatile
        private var instance: SoundPlayer? = null

        fun getInstance(): SoundPlayer =
            instance
                ?: synchronized(this) {
                    instance
                        ?: SoundPlayer(
                            BaseAppl.getContext()
                                ?.applicationContext!!
                        ).also {
                            instance = it
                        }
                }
    }
}
