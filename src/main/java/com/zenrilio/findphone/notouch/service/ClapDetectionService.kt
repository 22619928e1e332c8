/*
 * A foreground service that detects claps from microphone levels and sends
 * ACTION_DEVICE_CLAPDETECTION. onStartCommand starts one recording thread. listen reads 16-bit
 * mono PCM at 44.1 kHz, takes each buffer's peak, and passes it with the previous peak to onLevel.
 * onLevel fires when a loud buffer follows a buffer under half the threshold, at most once every 2
 * s, and not while is_open_close_activity is set. onDestroy clears listening, and the loop then
 * stops and releases the recorder on its own thread.
 */
package com.zenrilio.findphone.notouch.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.IBinder
import app.notify.ReminderNotifier
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.MmkvUtils
import kotlin.math.abs

/**
 * Foreground service that listens to the microphone and broadcasts ACTION_DEVICE_CLAPDETECTION on
 * a clap: a buffer whose peak level jumps above the sensitivity threshold from a quieter one.
 * RECORD_AUDIO is checked by the home screen before this starts.
 */
class ClapDetectionService : Service() {
    /**
     * Volatile because onDestroy clears it on the main thread while the recording thread reads it
     * on each loop pass.
     */
    @Volatile
    private var listening = false
    private var recordThread: Thread? = null
    /**
     * Read and written only on the recording thread, through onLevel.
     */
    private var lastEventTime: Long = 0

    companion object {
        private const val SAMPLE_RATE = 44100
        private const val CLAP_DELAY_MS = 2000
        private var running = false

        fun isRunning(): Boolean {
            return running
        }
    }

    override fun onCreate() {
        super.onCreate()
        running = true
        ReminderNotifier.getInstance().createNotificationChannel(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ReminderNotifier.getInstance().startForeground(this, 0, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        // Repeated start commands reuse the running thread instead of opening the microphone a
        // second time.
        if (recordThread == null) {
            listening = true
            recordThread = Thread { listen() }.also { it.start() }
        }
        return START_STICKY
    }

    @SuppressLint("MissingPermission")
    private fun listen() {
        // getMinBufferSize returns a size in bytes, or a negative error code. The coercion turns
        // an error into 2048 and keeps tiny sizes at least 2048.
        val bufferSize = AudioRecord.getMinBufferSize(
            SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
        ).coerceAtLeast(2048)
        val record = try {
            AudioRecord(
                MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize
            )
        } catch (e: Exception) {
            // If the recorder cannot be created or initialised, the thread ends quietly, and the
            // service stays in the foreground without listening.
            return
        }
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return
        }
        // Two bytes per 16-bit sample: 2048 bytes give 1024 samples, about 23 ms at 44.1 kHz.
        val buffer = ShortArray(bufferSize / 2)
        var lastPeak = 0
        record.startRecording()
        while (listening) {
            val read = record.read(buffer, 0, buffer.size)
            // Error codes (negative) and empty reads skip the buffer, and lastPeak keeps its
            // earlier value.
            if (read <= 0) continue
            var peak = 0
            // abs of -32768 is 32768, so a peak can go slightly above the 32767 scale.
            for (i in 0 until read) peak = maxOf(peak, abs(buffer[i].toInt()))
            onLevel(lastPeak, peak)
            lastPeak = peak
        }
        // The recorder is stopped and released on the same thread that used it, once listening
        // turns false.
        record.stop()
        record.release()
    }

    /**
     * Sensitivity 0..100 maps to a peak threshold of 30000..3000 (of 32767).
     */
    private fun onLevel(previousPeak: Int, peak: Int) {
        val sensitivity = MmkvUtils.getValue("sound_sensitivity", AppConfigs.instance.sliderSensitivity)
        // For example, sensitivity 50 gives 30000 - 13500 = 16500, and the previous peak must then
        // be below 8250. Sensitivity 0 gives 30000 and 100 gives 3000. Values outside 0..100 are
        // clamped.
        val threshold = 30000 - (27000 * sensitivity.coerceIn(0f, 100f) / 100f).toInt()
        val now = System.currentTimeMillis()
        // The jump from under half the threshold separates a sharp clap from sound that stays
        // loud; constant noise above 8250 never triggers at sensitivity 50.
        if (peak > threshold && previousPeak < threshold / 2 && now - lastEventTime > CLAP_DELAY_MS &&
            !MmkvUtils.getValue("is_open_close_activity", false)
        ) {
            lastEventTime = now
            sendBroadcast(Intent("com.zenrilio.findphone.notouch.ACTION_DEVICE_CLAPDETECTION"))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
        listening = false
        // The thread is not joined. It exits after its current read returns, and the reference is
        // dropped so that a new start creates a new thread.
        recordThread = null
    }

    override fun onBind(intent: Intent): IBinder? = null
}
