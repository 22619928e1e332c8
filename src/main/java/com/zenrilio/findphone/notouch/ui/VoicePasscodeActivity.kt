/*
 * Acts as the entry screen for setting a passcode: it shows the saved value and offers recording
 * by voice or typing text. The recording route needs RECORD_AUDIO permission, and both routes show
 * an interstitial before navigateTo opens VoiceCreateActivity or VoiceTextActivity. When
 * permission has to be requested, onRequestPermissionsResult opens VoiceCreateActivity directly,
 * without the ad. onResume reloads the stored passcode, so a value saved on a child screen shows
 * up on return.
 */
package com.zenrilio.findphone.notouch.ui

import iaa.ad.manager.AdManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.MmkvUtils

class VoicePasscodeActivity : BaseActivty(), View.OnClickListener {

    private lateinit var passcodeInput: EditText

    override fun getLayoutId() = R.layout.activity_voice_passcode

    override fun initViews(savedInstanceState: Bundle?) {
        tag = VoicePasscodeActivity::class.java.simpleName
        titleBar?.setTitle(R.string.create_passcode, tag)

        passcodeInput = findViewById<EditText>(R.id.et_passcode)
        recordVoiceLayout = findViewById<LinearLayout>(R.id.ll_record_voice)
        textToVoiceLayout = findViewById<LinearLayout>(R.id.ll_text_to_voice)

    }

    override fun initData() {
        AdManager.preloadInterstitialAd(this, AppConfigs.interstitialAdConfig.createPasscode)
    }

    override fun initListeners() {
        recordVoiceLayout.setOnClickListener(this)
        textToVoiceLayout.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        view?.let {
            EventReporter.reportResource(this, tag, it.id)
        }

        val id = view?.id
        // The recording route checks microphone permission first; text entry needs no permission.
        if (id != R.id.ll_record_voice) {
            if (id == R.id.ll_text_to_voice) {
                com.zenrilio.findphone.notouch.util.AdUtils.showInterstitialAd(this, AppConfigs.interstitialAdConfig.createPasscode) { navigateTo(2) }
            }
        } else {

            if (!com.zenrilio.findphone.notouch.util.PermissionHelper.hasRecordAudioPermission(this)) {
                // The outcome arrives in onRequestPermissionsResult, matched by
                // permissionRequestCode.
                com.zenrilio.findphone.notouch.util.PermissionHelper.requestRecordAudioPermission(this, permissionRequestCode)
            } else {
                com.zenrilio.findphone.notouch.util.AdUtils.showInterstitialAd(this, AppConfigs.interstitialAdConfig.createPasscode) { navigateTo(1) }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Permission is checked again here rather than read from grantResults; on denial nothing
        // happens, and on grant the voice screen opens without the interstitial.
        if (requestCode == permissionRequestCode && com.zenrilio.findphone.notouch.util.PermissionHelper.hasRecordAudioPermission(this)) {
            startActivity(Intent(this, VoiceCreateActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()

        // Reading in onResume rather than initData means a passcode saved by VoiceCreateActivity
        // appears as soon as the user comes back.
        passcodeInput.setText(MmkvUtils.getValue("voice_passcode", ""))
    }

    /**
     * Target 1 opens VoiceCreateActivity, 2 opens VoiceTextActivity, and any other value is
     * ignored.
     */
    private fun navigateTo(target: Int) {
        when (target) {
            1 -> {
                val intent = Intent(this, VoiceCreateActivity::class.java)
                startActivity(intent)
            }
            2 -> {
                val intent = Intent(this, VoiceTextActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private lateinit var recordVoiceLayout: LinearLayout

    private lateinit var textToVoiceLayout: LinearLayout

    private val createPasscodeKey = "createPasscode"

    /**
     * Ties the audio permission request to its result callback.
     */
    private val permissionRequestCode = 102

    companion object
}
