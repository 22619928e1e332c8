/*
 * Lets the user set sound sensitivity with a slider and saves the value to MMKV only when leaving
 * through the title bar's right button. initData loads the stored value, clamps it to 0..100 and
 * hands it to the slider, then preloads an interstitial and picks a native or banner ad. Both
 * title buttons show that interstitial first and act only from its callback, whose result argument
 * is ignored.
 */
package com.zenrilio.findphone.notouch.ui

import iaa.ad.manager.AdManager
import android.os.Bundle
import android.widget.FrameLayout
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.widget.FloatingSlider

class SettingSensitivityActivity : BaseActivty() {

    /**
     * Config key that chooses between a native and a banner ad for this page.
     */
    private val screenKey = "settingSensitivity"

    private lateinit var slider: FloatingSlider
    private lateinit var adContainer: FrameLayout
    /**
     * Holds the loaded value only until it is copied to the slider; saving reads
     * slider.currentValue instead.
     */
    private var sensitivity = 50f

    // 1: close without saving, 2: save the slider value and close
    private fun handleAdResult(action: Int) {
        // Any action other than 1 or 2 does nothing and leaves the activity open.
        when(action) {
            1 -> finish()
            2 -> {
                MmkvUtils.putValue("sound_sensitivity", slider.currentValue)
                finish()
            }
        }
    }

    override fun initData() {
        // When nothing is stored, AppConfigs.sliderSensitivity is used.
        sensitivity = MmkvUtils.getValue("sound_sensitivity", AppConfigs.sliderSensitivity)
        // Clamps the stored value into 0 to 100: a stored 130 becomes 100, -5 becomes 0 and 42.5
        // is kept.
        sensitivity = when {
            sensitivity < 0 -> 0f
            sensitivity > 100f -> 100f
            else -> sensitivity
        }
        slider.currentValue = sensitivity
        
        // Preloading here gives the interstitial used by both title buttons time to load before
        // the user leaves.
        AdManager.preloadInterstitialAd(this, AppConfigs.getInterstitialAdConfig().settingSensitivity)

        AdManager.preloadInterstitialAd(this, AppConfigs.getInterstitialAdConfig().settingSensitivity)

        // 广告
        if (AppConfigHelper.isNativeAd(screenKey)) {
            initNativeAd(AppConfigs.getNativeAdConfig().settingSensitivity, adContainer)
        } else {
            initBannerAd(AppConfigs.getBannerAdConfig().settingSensitivity, adContainer)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_setting_sensitivity

    override fun initListeners() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        tag = SettingSensitivityActivity::class.java.simpleName
        // The tag set above is passed to the title bar along with the title.
        titleBar?.setTitle(R.string.sensitivity, tag)
        titleBar?.showRightButton()
        slider = findViewById(R.id.slider_setting_sensitivity)
        adContainer = findViewById(R.id.ad_setting_sensitivity_container)
    }

    override fun onTitleRightClick() {
        // The value is saved in the callback whether or not the ad was shown, because the
        // callback's argument is ignored.
        AdUtils.showInterstitialAd(this, AppConfigs.getInterstitialAdConfig().settingSensitivity) { _ ->
            handleAdResult(2)
        }
    }

    override fun onTitleLeftClick() {
        // Leaving through the left button discards any slider change.
        AdUtils.showInterstitialAd(this, AppConfigs.getInterstitialAdConfig().settingSensitivity) { _ ->
            handleAdResult(1)
        }
    }

}
