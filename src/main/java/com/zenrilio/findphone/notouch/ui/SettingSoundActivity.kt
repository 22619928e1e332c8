/*
 * Shows and edits the sound settings: an on/off toggle, one of five ring-time radio buttons and a
 * volume slider. initViews binds the views, and initData and initListeners use those bindings, so
 * they must run after it. initData copies the values stored in MmkvUtils into the views and into
 * soundOn, and sets up the page's ads. Edits live only in the views and soundOn until the title
 * bar's right button is pressed. That button shows an interstitial ad and then writes all three
 * values back, while the left button shows the same ad and closes without writing.
 */
package com.zenrilio.findphone.notouch.ui

import iaa.ad.manager.AdManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.widget.FloatingSlider

class SettingSoundActivity : BaseActivty(), View.OnClickListener {
    private lateinit var rbTime10s: RadioButton
    private lateinit var rbTime20s: RadioButton
    private lateinit var rbTime30s: RadioButton
    private lateinit var rbTime60s: RadioButton
    private lateinit var rbTimeNever: RadioButton
    private lateinit var sliderSettingSound: FloatingSlider
    private lateinit var ivSoundSelect: ImageView
    private lateinit var adSettingSoundContainer: FrameLayout
    /**
     * Working copy of the toggle, read from "isopen_sound" and written back only when the user
     * saves.
     */
    private var soundOn = false // 开关状态：true-开，false-关
    /**
     * Codes 1 to 5 stand for the 10s, 20s, 30s, 60s and never buttons, in that order; this field
     * is only used while initData restores the buttons.
     */
    private var ringTimeOption: Int = 1 // 铃声时间：默认10s
    private var volume: Float = 50f
    /**
     * Page key passed to AppConfigHelper.isNativeAd to choose between native and banner ads.
     */
    private val pageName: String = "settingSound"

    override fun getLayoutId(): Int = R.layout.activity_setting_sound

    override fun initData() {
        // With no stored value the toggle starts on.
        soundOn = MmkvUtils.getValue("isopen_sound", true)
        ringTimeOption = MmkvUtils.getValue("sound_ring_time", 1)
        updateSoundIcon()
        selectRingTime(ringTimeOption)
        volume = MmkvUtils.getValue("sound_volume", AppConfigs.sliderVolume)
        // Clamps the stored volume into 0..100 before it reaches the slider, so a stored 120
        // becomes 100 and a stored -5 becomes 0.
        if (volume < 0) volume = 0f else if (volume > 100) volume = 100f
        sliderSettingSound.currentValue = volume
        // Preloads the interstitial that both title buttons show before leaving, so it can be
        // ready by the time the user exits.
        AdManager.preloadInterstitialAd(this, AppConfigs.interstitialAdConfig.settingSound)
        if (AppConfigHelper.isNativeAd(pageName)) {
            initNativeAd(AppConfigs.nativeAdConfig.settingSound, adSettingSoundContainer)
        } else {
            initBannerAd(AppConfigs.bannerAdConfig.settingSound, adSettingSoundContainer)
        }
    }

    override fun initListeners() {
        rbTime10s.setOnClickListener(this)
        rbTime20s.setOnClickListener(this)
        rbTime30s.setOnClickListener(this)
        rbTime60s.setOnClickListener(this)
        rbTimeNever.setOnClickListener(this)
        ivSoundSelect.setOnClickListener(this)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // tag is used both as the title bar's tag and as the page name in click reports.
        tag = SettingSoundActivity::class.java.simpleName
        titleBar?.setTitle(R.string.sound_settings, tag)
        titleBar?.showRightButton()
        rbTime10s = findViewById(R.id.rb_time_10s)
        rbTime20s = findViewById(R.id.rb_time_20s)
        rbTime30s = findViewById(R.id.rb_time_30s)
        rbTime60s = findViewById(R.id.rb_time_60s)
        rbTimeNever = findViewById(R.id.rb_time_never)
        sliderSettingSound = findViewById(R.id.slider_setting_sound)
        ivSoundSelect = findViewById(R.id.iv_sound_select)
        adSettingSoundContainer = findViewById(R.id.ad_setting_sound_container)
    }

    /**
     * Picks the selected or unselected drawable from soundOn; call it after every change to
     * soundOn so the icon matches.
     */
    fun updateSoundIcon() {
        if (soundOn) {
            ivSoundSelect.setImageResource(R.drawable.ic_common_select)
        } else {
            ivSoundSelect.setImageResource(R.drawable.ic_common_dis_select)
        }
    }

    /**
     * Unchecks all five buttons first, so the one checked before does not stay checked next to the
     * new one; an option outside 1..5 leaves every button unchecked.
     */
    private fun selectRingTime(option: Int) {
        rbTime10s.isChecked = false
        rbTime20s.isChecked = false
        rbTime30s.isChecked = false
        rbTime60s.isChecked = false
        rbTimeNever.isChecked = false
        when (option) {
            1 -> {
                rbTime10s.isChecked = true
            }

            2 -> {
                rbTime20s.isChecked = true
            }

            3 -> {
                rbTime30s.isChecked = true
            }

            4 -> {
                rbTime60s.isChecked = true
            }

            5 -> {
                rbTimeNever.isChecked = true
            }
        }
    }

    /**
     * Reverses the mapping in selectRingTime, with the first checked button winning, so when no
     * button is checked the result falls through to 5.
     */
    private fun getSelectedRingTime(): Int {
        return when {
            rbTime10s.isChecked -> 1
            rbTime20s.isChecked -> 2
            rbTime30s.isChecked -> 3
            rbTime60s.isChecked -> 4
            else -> 5
        }
    }

    /**
     * Saving runs in the ad callback, so settings are written only after the interstitial step
     * ends; the success flag does not change what is saved.
     */
    override fun onTitleRightClick() {
        AdUtils.showInterstitialAd(this@SettingSoundActivity, AppConfigs.interstitialAdConfig.settingSound) { success ->
            saveAndExit(
                success
            )
        }
    }

    /**
     * Discard path: after the same interstitial the page closes and the stored values stay as they
     * were.
     */
    override fun onTitleLeftClick() {
        AdUtils.showInterstitialAd(this@SettingSoundActivity, AppConfigs.interstitialAdConfig.settingSound) { success ->
            exitWithoutSaving(
                success
            )
        }
    }

    // 保存设置并退出
    private fun saveAndExit(success: Boolean) {
        finishWithAction(2)
    }

    // 不保存设置直接退出
    private fun exitWithoutSaving(success: Boolean) {
        finishWithAction(1)
    }

    /**
     * Type 2 writes all three settings and then finishes, type 1 only finishes, and any other
     * value does nothing.
     */
    private fun finishWithAction(type: Int) {
        when (type) {
            2 -> {
                MmkvUtils.putValue("sound_ring_time", getSelectedRingTime())
                // Saves the slider's current value rather than the volume field, so drags made
                // after initData are the ones kept.
                MmkvUtils.putValue("sound_volume", sliderSettingSound.currentValue)
                MmkvUtils.putValue("isopen_sound", soundOn)
                finish()
            }

            1 -> {
                finish()
            }
        }
    }

    // 处理点击事件
    override fun onClick(view: View?) {
        // Every click is reported with the view id before it is handled.
        view?.let { EventReporter.reportResource(this, tag, it.id) }
        when (view?.id) {
            R.id.rb_time_10s -> selectRingTime(1)
            R.id.rb_time_20s -> selectRingTime(2)
            R.id.rb_time_30s -> selectRingTime(3)
            R.id.rb_time_60s -> selectRingTime(4)
            R.id.rb_time_never -> selectRingTime(5)
            R.id.iv_sound_select -> {
                // Only the working copy changes here; the stored value is updated by
                // finishWithAction(2).
                soundOn = !soundOn
                updateSoundIcon()
            }
        }
    }

    companion object
}
