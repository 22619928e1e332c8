/*
 * Wraps the platform recognizer behind a process-wide helper: init creates it, getInstance hands
 * it out, and each startListening wires the platform callbacks to the given listener and starts a
 * free-form session. The recognizer is made on first use and kept until release.
 */
package speech

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import java.util.Locale

/**
 * Android's SpeechRecognizer for one session at a time, in the language set with setLanguage.
 * Must be used on the main thread.
 */
class SpeechRecognizerHelper(private val context: Context, private val packageName: String) {

    /**
     * Reused across sessions; it is null before the first start and after release.
     */
    private var recognizer: SpeechRecognizer? = null
    /**
     * Taken once at construction, so later changes to the device locale are not followed until
     * setLanguage is called.
     */
    private var locale: Locale = Locale.getDefault()

    fun setLanguage(locale: Locale) {
        this.locale = locale
    }

    fun startListening(listener: RecognitionListener) {
        val speechRecognizer = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also { recognizer = it }
        // The listener is set again each session, so only the latest listener receives callbacks.
        speechRecognizer.setRecognitionListener(object : android.speech.RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() = listener.onBeginningOfSpeech()
            override fun onRmsChanged(rmsdB: Float) = listener.onRmsChanged(rmsdB)
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onError(error: Int) = listener.onError(error)
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}

            override fun onResults(results: Bundle?) {
                // A missing bundle or key yields an empty list.
                val texts = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).orEmpty()
                listener.onResults(texts)
                // This always runs after onResults and passes the first, highest-ranked candidate.
                listener.onResult(texts.firstOrNull().orEmpty())
            }
        })
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        // This is a tag such as en-US.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toLanguageTag())
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, packageName)
        speechRecognizer.startListening(intent)
    }

    fun release() {
        recognizer?.destroy()
        // Cleared so that the next startListening builds a new recognizer.
        recognizer = null
    }

    companion object {
        private var instance: SpeechRecognizerHelper? = null

        /**
         * Creates the shared helper the screens use; getInstance throws before this has run.
         */
        fun init(context: Context, packageName: String) {
            // Keeps the application context, so the shared instance holds no activity.
            instance = SpeechRecognizerHelper(context.applicationContext, packageName)
        }

        fun getInstance(): SpeechRecognizerHelper = checkNotNull(instance) { "SpeechRecognizerHelper.init not called" }
    }
}
