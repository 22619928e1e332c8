/*
 * Lets the user edit, preview by speech, and save a short phrase stored under "voice_passcode".
 * initData fills the input and the "n/20" counter from storage and shows the voice language name.
 * It also focuses the input and preloads an interstitial ad. initListeners refreshes the language
 * label whenever a SupportedLanguage event arrives on RxBus, as VoiceSelectActivity posts on
 * confirm. A TextToSpeech engine is created in initViews and released in onDestroy. Save and the
 * title-bar back action both show the interstitial first and then call handleAction with 2 or 1.
 * Only 2 stores the text.
 */
package com.zenrilio.findphone.notouch.ui

import iaa.ad.manager.AdManager
import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.RxBus
import com.zenrilio.findphone.notouch.util.SupportedLanguage
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils

class VoiceTextActivity : BaseActivty(), View.OnClickListener {
    private lateinit var saveLayout : LinearLayout
    private lateinit var listenLayout : LinearLayout
    private lateinit var languageView : TextView
    private lateinit var languageLayout : LinearLayout
    private lateinit var textInput : EditText
    private lateinit var countView : TextView
    /**
     * Assigned in initViews; onClick and onDestroy rely on it being set.
     */
    private lateinit var textToSpeech: TextToSpeech
    private val voiceKey = "voiceText"
    override fun getLayoutId(): Int = R.layout.activity_voice_text

    override fun initData() {
        // An empty string is used when nothing has been stored yet.
        val text = MmkvUtils.getValue("voice_passcode", "")
        textInput.setText(text)
        languageView.text = getString(SupportedLanguage.loadVoiceLanguage().folderName)
        // Shows the character count over 20, e.g. "hello" gives "5/20".
        countView.text = "${text.length}/20"
        // The 500 ms delay gives the window time to gain focus; the keyboard request needs a
        // focused view.
        textInput.postDelayed(
            {
                textInput.requestFocus()
                // Puts the cursor after the last character of the loaded text.
                textInput.setSelection(textInput.text.length )
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT)
            },
            500
        )
        // Loaded in advance so the ad can show when the user saves or goes back.
        AdManager.preloadInterstitialAd(this, AppConfigs.instance.interstitialAdConfig.voiceText)
    }

    override fun initListeners() {
        languageLayout.setOnClickListener(this)
        listenLayout.setOnClickListener(this)
        saveLayout.setOnClickListener(this)
        // The label is reloaded from storage rather than read from the event, and the subscription
        // is kept in disposables.
        disposables.add(
            RxBus.observeEvents(SupportedLanguage::class.java)
                .subscribe {
                    languageView.text = getString(SupportedLanguage.loadVoiceLanguage().folderName)
                }
        )
        // This happens before the watcher is attached, so the counter is not recomputed here;
        // initData already set it.
        textInput.setText(MmkvUtils.getValue("voice_passcode", ""))
        textInput.addTextChangedListener( object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as length 0.
                val len = s?.length ?: 0
                countView.text = "$len/20"
            }
        })
    }

    override fun initViews(savedInstanceState: Bundle?) {
        tag = VoiceTextActivity::class.java.simpleName
        titleBar?.setTitle(R.string.text_to_voice, tag)
        listenLayout = findViewById<LinearLayout>(R.id.ll_voice_listen)
        saveLayout = findViewById<LinearLayout>(R.id.ll_voice_save)
        languageLayout = findViewById<LinearLayout>(R.id.ll_text_language)
        languageView = findViewById<TextView>(R.id.tv_text_language)
        textInput = findViewById<EditText>(R.id.ed_voice_text)
        countView = findViewById<TextView>(R.id.tv_text_count)
        // onInit is called later, not during construction, so the locale is only set once the
        // engine reports SUCCESS.
        textToSpeech = TextToSpeech(this, object :TextToSpeech.OnInitListener{
            override fun onInit(status: Int) {
                if (status == TextToSpeech.SUCCESS) {
                    val result: Int = textToSpeech.isLanguageAvailable(SupportedLanguage.getSystemLocale())
                    // Availability at language, country or variant level is accepted; any other
                    // result shows a toast and leaves the engine's default language.
                    if (result == TextToSpeech.LANG_AVAILABLE
                        || result == TextToSpeech.LANG_COUNTRY_AVAILABLE
                        || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                        textToSpeech.setLanguage(SupportedLanguage.getSystemLocale())
                    } else {
                        ToastUtils.showShort(R.string.the_current_voice_broadcasting)
                    }
                } else {
                    ToastUtils.showShort(R.string.the_current_voice_broadcasting)
                }
            }
        })
    }

    override fun onTitleLeftClick() {
        // Back from the title bar waits for the interstitial flow, then leaves without saving.
        AdUtils.showInterstitialAd(this,
            AppConfigs.instance.interstitialAdConfig.voiceText
        ) { handleAction(1) }
    }

    override fun onClick(v: View?) {
        v?.id?.let { EventReporter.reportResource(this, tag, it) }
        when(v?.id){
            R.id.ll_text_language ->{
                startActivity(Intent(this, VoiceSelectActivity::class.java))
            }
            R.id.ll_voice_listen -> {
                // Playback is refused while NetworkUtils.isConnected() is false.
                if(!NetworkUtils.isConnected()){
                    ToastUtils.showShort(R.string.network_connection_failed)
                    return
                }
                // Empty input does nothing, with no message.
                if(!TextUtils.isEmpty(textInput.text.toString())) {
                    // Availability is checked again on each press, using the same system locale as
                    // onInit.
                    val result: Int = textToSpeech.isLanguageAvailable(SupportedLanguage.getSystemLocale())
                    if (result == TextToSpeech.LANG_AVAILABLE
                        || result == TextToSpeech.LANG_COUNTRY_AVAILABLE
                        || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE
                    ) {
                        // QUEUE_FLUSH drops anything still playing or queued, so repeated taps
                        // restart the phrase.
                        textToSpeech.speak(textInput.text.toString(), TextToSpeech.QUEUE_FLUSH, null, null)
                    } else {
                        ToastUtils.showShort(R.string.the_current_voice_broadcasting)
                    }
                }
            }

            R.id.ll_voice_save -> {
                if (TextUtils.isEmpty(textInput.text.toString())) {
                    ToastUtils.showShort(R.string.lease_enter_your)
                    return
                }
                // The text is saved only in the callback, after the ad flow finishes.
                AdUtils.showInterstitialAd(this,
                    AppConfigs.instance.interstitialAdConfig.voiceText
                ) { handleAction(2) }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Speech is stopped before shutdown so playback does not outlive the screen.
        if (textToSpeech.isSpeaking) {
            textToSpeech.stop()
        }
        textToSpeech.shutdown()
    }


    /**
     * 1 closes without saving, 2 stores the current text and then closes; any other value does
     * nothing.
     */
    private fun handleAction(navigateType: Int) {
        when(navigateType){
            1 ->{
                finish()
            }
            2 ->{
                MmkvUtils.putValue("voice_passcode", textInput.text.toString())
                finish()
            }
        }

    }

    companion object
}
