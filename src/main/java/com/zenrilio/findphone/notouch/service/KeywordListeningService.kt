/*
 * A foreground service that keeps speech recognition running and sends ACTION_DEVICE_KEYWORD when
 * a recognised phrase contains the stored voice passcode. onStartCommand creates one recognizer in
 * the saved voice language and starts it. onResult and onError restart listening after 500 ms
 * through a main-thread handler, guarded by the running flag. onDestroy clears that flag, drops
 * any pending restart and releases the recognizer.
 */
package com.zenrilio.findphone.notouch.service

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.notify.ReminderNotifier
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.SupportedLanguage
import speech.RecognitionListener
import speech.SpeechRecognizerHelper
import java.util.Locale

/**
 * Foreground service that keeps the speech recognizer listening in the voice language and
 * broadcasts ACTION_DEVICE_KEYWORD when what it hears contains the stored "voice_passcode"
 * (compared without spaces or case, as the passcode is stored). MainActivity checks the
 * recognizer, the network and the passcode before starting it.
 */
class KeywordListeningService : Service() {
    /**
     * Restarts are posted on the main looper, so they run on the main thread whichever thread the
     * callback came from.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var recognizer: SpeechRecognizerHelper? = null

    companion object {
        private const val RESTART_DELAY_MS = 500L
        private var running = false

        fun isRunning(): Boolean {
            return running
        }
    }

    private val listener = object : RecognitionListener {
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}

        // With no passcode stored, the normalised passcode is empty and no broadcast is ever sent.
        // Any one candidate containing the passcode is enough.
        override fun onResults(results: List<String>) {
            val passcode = normalize(MmkvUtils.getValue("voice_passcode", ""))
            if (passcode.isNotEmpty() && results.any { normalize(it).contains(passcode) } &&
                !MmkvUtils.getValue("is_open_close_activity", false)
            ) {
                sendBroadcast(Intent("com.zenrilio.findphone.notouch.ACTION_DEVICE_KEYWORD"))
            }
        }

        // Only onResult and onError schedule the next session; onResults does not restart
        // listening itself.
        override fun onResult(result: String) = listenAgain()

        override fun onError(error: Int) = listenAgain()
    }

    /**
     * Whitespace is removed and the text lower-cased, so the passcode "Marco Polo" becomes
     * "marcopolo" and matches the heard phrase "hey Marco polo".
     */
    private fun normalize(text: String) = text.replace("\\s".toRegex(), "").lowercase(Locale.ROOT)

    private fun listenAgain() {
        // The running check drops a restart that fires after onDestroy, and the cleared recognizer
        // reference makes such a call do nothing.
        handler.postDelayed({ if (running) recognizer?.startListening(listener) }, RESTART_DELAY_MS)
    }

    override fun onCreate() {
        super.onCreate()
        running = true
        ReminderNotifier.getInstance().createNotificationChannel(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ReminderNotifier.getInstance().startForeground(this, 3, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        // Repeated start commands keep the existing recognizer rather than starting a second one.
        if (recognizer == null) {
            recognizer = SpeechRecognizerHelper(this, packageName).also {
                // The stored language code is read as a BCP 47 tag.
                it.setLanguage(Locale.forLanguageTag(SupportedLanguage.loadVoiceLanguage().code))
                it.startListening(listener)
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
        // Removing the pending restarts comes before release, so no queued restart uses the
        // recognizer after it is released.
        handler.removeCallbacksAndMessages(null)
        recognizer?.release()
        recognizer = null
    }

    override fun onBind(intent: Intent): IBinder? = null
}
