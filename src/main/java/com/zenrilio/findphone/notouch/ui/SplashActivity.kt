/*
 * Runs the launch screen. A tick that fires once a second counts up from zero while an app-open ad
 * loads. Once the minimum time has passed and the ad load has finished, or once the maximum time
 * is reached, it shows an ad and hands on. goOn then either starts the first-run chain of
 * language, guide and permission screens with startActivityForResult, which onActivityResult links
 * in order, or opens MainActivity directly. adStarted and handedOn let the ad and the hand-off
 * happen once each, and handedOn survives recreation through the saved state.
 */
package com.zenrilio.findphone.notouch.ui

import app.ads.model.AdBase
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.slider.Slider
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.ShortcutHelper
import iaa.ad.manager.AdManager
import kotlinx.coroutines.launch
import listener.AdListener2

/**
 * The launcher. It waits between the configured minimum and maximum loading times for the splash
 * ad, shows it if one came (an open ad, else the splash interstitial), then hands on: on the first
 * run to the language, guide (the guide-mode config picks which) and permission screens, later
 * straight to MainActivity (the guide again when the config always shows it). An
 * "intent_param_mode" from a shortcut or notification is passed on to MainActivity.
 */
class SplashActivity : BaseActivty() {
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var adContainer: FrameLayout
    private lateinit var progress: Slider
    private lateinit var countdownText: TextView
    /**
     * Seconds counted by tick, starting at 0 and growing until the tick stops.
     */
    private var elapsedSeconds = 0
    /**
     * True while the app-open ad load coroutine runs; past the minimum time, the tick waits only
     * while this is true.
     */
    private var openAdLoading = false
    private var openAd: AdBase? = null
    private var adStarted = false
    private var handedOn = false
    /**
     * Read again on every use, so it reflects the stored flag at that moment; it stays true until
     * is_first_language is stored as false.
     */
    private val firstRun get() = MmkvUtils.getValue("is_first_language", true)

    private val tick = object : Runnable {
        override fun run() {
            val configs = AppConfigs.instance
            val maxSeconds = configs.homeLoadingMaxTime.toInt()
            // Shows the seconds left and never goes below 0; with a maximum of 8, second 3 shows
            // 5.
            countdownText.text = (maxSeconds - elapsedSeconds).coerceAtLeast(0).toString()
            progress.value = elapsedSeconds.coerceIn(0, maxSeconds).toFloat()
            // && binds tighter than ||, so this hands on at the maximum, or at the minimum once
            // the ad load is over. With a minimum of 3, a maximum of 8 and the ad still loading at
            // second 3, the tick keeps going until the load ends or second 8 arrives.
            if (elapsedSeconds >= maxSeconds || elapsedSeconds >= configs.homeLoadingMinTime.toInt() && !openAdLoading) {
                showAdThenGoOn()
            } else {
                elapsedSeconds++
                handler.postDelayed(this, 1000L)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initViews(savedInstanceState: Bundle?) {
        hideTitleBarContainer()
        setRootFitsSystemWindows(false)
        tag = SplashActivity::class.java.simpleName
        adContainer = findViewById(R.id.ad_splash_container)
        progress = findViewById(R.id.slider_splash)
        countdownText = findViewById(R.id.tv_splash_countdown)
        progress.isEnabled = false
        // At least 1, so the slider still has a range when the configured maximum is 0.
        progress.valueTo = AppConfigs.instance.homeLoadingMaxTime.toFloat().coerceAtLeast(1f)
        // Paired with setAdOpened(false) in onDestroy, so the flag stays on for as long as this
        // screen exists.
        AdUtils.setAdOpened(true)
        // A splash recreated behind the first-run screens (a new language recreates them all)
        // has already handed on and only waits for their results.
        handedOn = savedInstanceState?.getBoolean(KEY_HANDED_ON) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_HANDED_ON, handedOn)
    }

    override fun initData() {
        ShortcutHelper(this).createShortcuts()
        val configs = AppConfigs.instance
        if (AppConfigHelper.isNativeAd("splash")) {
            initNativeAd(configs.nativeAdConfig.splash, adContainer)
        } else {
            initBannerAd(configs.bannerAdConfig.splash, adContainer)
        }
        // A recreated splash that has already handed on skips both the ad load and the tick.
        if (!handedOn && configs.splashAdConfig.normal.show) {
            openAdLoading = true
            lifecycleScope.launch {
                openAd = AdManager.getAppOpenAd(this@SplashActivity, configs.splashAdConfig.normal)
                // Cleared even when no ad came back, so the tick can hand on at the minimum time
                // with openAd still null.
                openAdLoading = false
            }
        }
        if (!handedOn) handler.post(tick)
    }

    override fun initListeners() {
    }

    private fun showAdThenGoOn() {
        // Guards against a second call showing another ad.
        if (adStarted) return
        adStarted = true
        handler.removeCallbacks(tick)
        val ad = openAd
        if (ad != null) {
            ad.setAdListener(object : AdListener2() {
                override fun onAdShown() {}
                // Dismissal and failure both hand on; onAdShown does nothing.
                override fun onAdDismissed() = goOn()
                override fun onAdError() = goOn()
            })
            ad.show(this)
        } else {
            // With no app-open ad, the splash interstitial is tried instead, and its completion
            // callback hands on.
            AdUtils.showInterstitialAd(this, AppConfigs.instance.interstitialAdConfig.splash) { goOn() }
        }
    }

    private fun goOn() {
        // Ad callbacks can arrive while the activity is finishing, or more than once; handedOn
        // lets only the first call start a screen.
        if (handedOn || isFinishing) return
        handedOn = true
        if (firstRun) {
            // The splash stays below the first-run screens and receives each of their results; the
            // result code is not checked, so leaving a screen in any way moves on to the next.
            startActivityForResult(Intent(this, LanguageActivity::class.java), REQUEST_LANGUAGE)
        } else if (AppConfigs.instance.isAlwaysShowGuide()) {
            startActivityForResult(guideIntent(), REQUEST_GUIDE)
        } else {
            openMain()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // After the language screen the guide always follows, whatever the always-show config
            // says.
            REQUEST_LANGUAGE -> startActivityForResult(guideIntent(), REQUEST_GUIDE)
            // firstRun is read again here: while the stored flag is still true, the permission
            // screen comes next; otherwise MainActivity opens.
            REQUEST_GUIDE -> if (firstRun) AppConfigHelper.showPermissionPage(this) else openMain()
            REQUEST_PERMISSION -> openMain()
        }
    }

    /**
     * The guide the guide-mode config picks: 2 the one with an ad on each page, else the plain one.
     */
    private fun guideIntent(): Intent {
        val guide = if (AppConfigs.instance.guideMode == 2) Guide2Activtiy::class.java else GuideActivtiy::class.java
        return Intent(this, guide)
    }

    private fun openMain() {
        val main = Intent(this, MainActivity::class.java)
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task and
        // delivers this intent to it, instead of stacking a second one.
        main.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // -1 means no mode was passed; any other value, for example 2 from a pocket notification,
        // is forwarded.
        val mode = intent.getIntExtra("intent_param_mode", -1)
        if (mode != -1) {
            main.putExtra("intent_param_mode", mode)
        }
        startActivity(main)
        // Finishing removes the splash, so going back from MainActivity does not return to it.
        finish()
    }

    /**
     * Back does nothing while the splash decides where to go.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending tick so it cannot run on a destroyed activity.
        handler.removeCallbacks(tick)
        AdUtils.setAdOpened(false)
    }

    companion object {
        private const val KEY_HANDED_ON = "handed_on"
        /**
         * Request codes that onActivityResult uses to tell which first-run screen has returned.
         */
        private const val REQUEST_LANGUAGE = 201
        private const val REQUEST_GUIDE = 202

        /**
         * The request code AppConfigHelper.showPermissionPage starts the permission screen with.
         */
        private const val REQUEST_PERMISSION = 205
    }
}
