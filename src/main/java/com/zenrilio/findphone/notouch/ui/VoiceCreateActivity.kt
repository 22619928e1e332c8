/*
 * Lets the user type or dictate a passcode, hear it spoken back through TextToSpeech and save it
 * in MMKV under "voice_passcode". initViews binds the views and sets up the recognizer helper and
 * the TTS engine. initData prefills the field with the saved value and preloads an interstitial.
 * onClick dispatches on the tapped view's id. Saving and leaving both wait for the interstitial
 * callback, which calls handleResult, and onDestroy frees the recognizer (only if it was set up)
 * and the TTS engine.
 */
package com.zenrilio.findphone.notouch.ui

import iaa.ad.manager.AdManager
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.SupportedLanguage
import com.blankj.utilcode.util.ToastUtils
import speech.RecognitionListener
import speech.SpeechRecognizerHelper

class VoiceCreateActivity : BaseActivty(), View.OnClickListener {

    private lateinit var voiceTextInput: EditText

    private lateinit var lottieView: com.airbnb.lottie.LottieAnimationView

    /**
     * Becomes true only when both init and setLanguage return without throwing; onDestroy reads it
     * to decide whether to attempt release.
     */
    private var speechReady: Boolean = false

    override fun getLayoutId() = R.layout.activity_voice_create

    override fun initViews(savedInstanceState: Bundle?) {
        tag = VoiceCreateActivity::class.java.simpleName

        titleBar?.setTitle(R.string.create_by_voice, tag)

        listenLayout = findViewById<LinearLayout>(R.id.ll_voice_listen)
        saveLayout = findViewById<LinearLayout>(R.id.ll_voice_save)
        voiceTextInput = findViewById<EditText>(R.id.et_voice_text)
        recordIcon = findViewById<ImageView>(R.id.iv_voice_record)
        languageView = findViewById<TextView>(R.id.tv_voice_language)
        lottieView = findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.lottie_voice)

        // Any exception here is swallowed and leaves speechReady false, so the screen still opens;
        // later startListening calls sit in their own try.
        try {
            SpeechRecognizerHelper.init(this, packageName)
            SpeechRecognizerHelper.getInstance().setLanguage(SupportedLanguage.getSystemLocale())
            speechReady = true
        } catch (e: Exception) {
        }

        // The engine starts asynchronously, so the language is checked in this callback; on
        // failure, or when the system locale is not available, the user only gets a toast.
        textToSpeech = TextToSpeech(this, TextToSpeech.OnInitListener { status ->
            if (status == TextToSpeech.SUCCESS) {
                val result = textToSpeech.isLanguageAvailable(SupportedLanguage.getSystemLocale())
                // These three codes mean the language is available, with or without country and
                // variant; any other result, such as missing data or unsupported, goes to the
                // toast.
                if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                    textToSpeech.setLanguage(SupportedLanguage.getSystemLocale())
                } else {
                    ToastUtils.showShort(R.string.the_current_voice_broadcasting)
                }
            } else {
                ToastUtils.showShort(R.string.the_current_voice_broadcasting)
            }
        })
    }

    override fun initData() {
        // Shows the previously saved passcode, or an empty field on the first visit.
        voiceTextInput.setText(MmkvUtils.getValue("voice_passcode", ""))

        AdManager.preloadInterstitialAd(this, AppConfigs.interstitialAdConfig.voiceRecord)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initListeners() {
        listenLayout.setOnClickListener(this)
        saveLayout.setOnClickListener(this)
        recordIcon.setOnClickListener(this)
        languageView.setOnClickListener(this)
    }

    override fun onTitleLeftClick() {
        // Leaving through the title bar goes to handleResult(1), which finishes without storing,
        // so unsaved edits are dropped.
        com.zenrilio.findphone.notouch.util.AdUtils.showInterstitialAd(this, AppConfigs.interstitialAdConfig.voiceRecord) { _ -> handleResult(1) }
    }

    override fun onClick(view: View?) {
        view?.let {
            EventReporter.reportResource(this, tag, it.id)
        }

        // A null view gives a null id, which matches none of the branches, so nothing happens
        // beyond the skipped report.
        val id = view?.id
        if (id != R.id.tv_voice_language) {
            if (id != R.id.ll_voice_listen) {
                if (id == R.id.ll_voice_save) {
                    // An empty field is rejected before the ad is shown, so this path never stores
                    // an empty passcode.
                    if (TextUtils.isEmpty(voiceTextInput.text.toString())) {
                        ToastUtils.showShort(R.string.lease_enter_your)
                        return
                    }
                    com.zenrilio.findphone.notouch.util.AdUtils.showInterstitialAd(this, AppConfigs.interstitialAdConfig.voiceRecord) { _ -> handleResult(2) }
                } else if (id == R.id.iv_voice_record) {

                    // When NetworkUtils.isConnected() returns false, a network_connection_failed toast is shown and
                    // recognition does not start.
                    if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
                        ToastUtils.showShort(R.string.network_connection_failed)
                        return
                    }

                    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    // An empty list means no installed activity handles speech recognition, and
                    // then listening is not started.
                    val list = packageManager.queryIntentActivities(intent, 0)

                    if (list.size == 0) {
                        ToastUtils.showShort(R.string.the_current_voice_input)
                    } else {
                        try {
                            // The animation appears when speech begins and is hidden again once
                            // onResult delivers the text.
                            SpeechRecognizerHelper.getInstance().startListening(object : RecognitionListener {
                                override fun onBeginningOfSpeech() {
                                    lottieView.visibility = View.VISIBLE
                                }

                                override fun onRmsChanged(rmsdB: Float) {
                                }

                                override fun onResults(results: List<String>) {
                                }

                                override fun onResult(result: String) {
                                    // All whitespace is stripped, so "open sesame" becomes
                                    // "opensesame"; a result made only of spaces clears the field.
                                    val text = result.replace("\\s".toRegex(), "")
                                    if (TextUtils.isEmpty(text)) {
                                        voiceTextInput.setText(null)
                                    } else {
                                        voiceTextInput.setText(text)
                                    }
                                    lottieView.visibility = View.GONE
                                }
                            })
                        } catch (e: Exception) {
                        }


                    }
                }
            } else {

                // Playback also needs a connection and stops here with a toast when there is none.
                if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
                    ToastUtils.showShort(R.string.network_connection_failed)
                    return
                }

                // An empty field makes this tap do nothing, with no toast; availability is checked
                // again with the same rule used at start-up.
                if (!TextUtils.isEmpty(voiceTextInput.text.toString())) {
                    val result = textToSpeech.isLanguageAvailable(SupportedLanguage.getSystemLocale())
                    if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                        // QUEUE_FLUSH drops anything still queued, so repeated taps restart
                        // playback instead of stacking it.
                        textToSpeech.speak(voiceTextInput.text.toString(), TextToSpeech.QUEUE_FLUSH, null, null)
                    } else {
                        ToastUtils.showShort(R.string.the_current_voice_broadcasting)
                    }
                }
            }
        } else {
            startActivity(Intent(this, VoiceSelectActivity::class.java))
        }
    }

    /**
     * Action 1 finishes without saving, action 2 writes the current text under "voice_passcode"
     * and then finishes, and any other value does nothing.
     */
    private fun handleResult(action: Int) {
        when (action) {
            1 -> {
                finish()
            }
            2 -> {
                MmkvUtils.putValue("voice_passcode", voiceTextInput.text.toString())
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Release is attempted only when init succeeded, and any exception from it is ignored.
        if (speechReady) {
            try {
                SpeechRecognizerHelper.getInstance().release()
            } catch (e: Exception) {
                // ignore
            }
        }

        // Playback is stopped before shutdown frees the engine; textToSpeech must not be used
        // after this point.
        if (textToSpeech.isSpeaking) {
            textToSpeech.stop()
        }
        textToSpeech.shutdown()
    }

    private lateinit var languageView: TextView

    private lateinit var recordIcon: ImageView

    private lateinit var listenLayout: LinearLayout

    private lateinit var saveLayout: LinearLayout

    /**
     * Created in initViews and used by the listen click and by onDestroy.
     */
    lateinit private var textToSpeech: TextToSpeech

    private val voiceRecordKey = "voiceRecord"

    companion object
}
