/*
 * Shows an app-open or home interstitial ad when the user comes back, then closes itself. Two
 * main-thread timers drive it: at backDelayMillis onDelayedAd tries an ad, and at homeDelayMillis
 * onDelayedFinish tries once more or closes the screen. The show methods load the ad in a
 * coroutine. Once an ad object comes back, they set adShown and cancel both timers so neither can
 * start a second ad, and the ad's dismiss or error callback then closes the screen.
 * AdUtils.setAdOpened stays true from initViews until onDestroy.
 */
package com.zenrilio.findphone.notouch.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import listener.AdListener2
import iaa.ad.manager.AdManager
import kotlinx.coroutines.launch

class SplashBackActivity : BaseActivty() {

    /**
     * Tasks run on the main thread, and removeCallbacks matches by Runnable instance, which is why
     * the two tasks are kept in fields.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Both timed tasks check this flag. It is set only once an ad object has been returned, and
     * resetAdState clears it.
     */
    private var adShown = false
    /**
     * Config values are in seconds and are read once, when the activity is created. A min of 3 and
     * a max of 8 put the first ad attempt at 3000 ms and the last attempt or close at 8000 ms.
     */
    private val backDelayMillis = AppConfigs.instance.homeLoadingMinTime * 1000L
    private val homeDelayMillis = AppConfigs.instance.homeLoadingMaxTime * 1000L

    private val delayedFinishTask = Runnable { onDelayedFinish() }

    private val delayedAdTask = Runnable { onDelayedAd() }

    override fun getLayoutId(): Int = R.layout.activity_splash_back

    override fun initViews(savedInstanceState: Bundle?) {
        hideTitleBarContainer()
        setRootFitsSystemWindows(false)
        // 标记启动页正在显示中
        AdUtils.setAdOpened(true)
    }

    // 按配置的最短/最长等待时间安排广告任务
    private fun scheduleDelayedAds() {
        // Removing the tasks first means a repeated call re-arms each task once instead of queuing
        // a duplicate.
        handler.removeCallbacks(delayedAdTask)
        handler.removeCallbacks(delayedFinishTask)
        handler.postDelayed(delayedAdTask, backDelayMillis)
        handler.postDelayed(delayedFinishTask, homeDelayMillis)
    }

    override fun initData() {
        scheduleDelayedAds()

        // 如果开屏和插屏都没有配置显示，直接重置广告状态
        if (!AppConfigs.instance.splashAdConfig.back.show &&
            !AppConfigs.instance.interstitialAdConfig.home.show) {
            // This also cancels both tasks posted just above; with no ad to wait for, the screen
            // closes at once.
            resetAdState()
            finish()
        }
    }
    
    /**
     * Runs at the maximum wait. The show methods only launch coroutines, so resetAdState here runs
     * before any ad has loaded; each of them closes the screen when its ad is done or missing, and
     * with neither ad to try it closes here.
     */
    private fun onDelayedFinish() {
        // Does nothing once the screen is closing or an ad has already been returned.
        if (!isFinishing && !adShown) {
            if (AppConfigs.instance.splashAdConfig.back.show) {
                showOpenAd()
            } else if (AppConfigHelper.isBackAd() && AppConfigs.instance.interstitialAdConfig.home.show) {
                showInterstitialAd()
            } else {
                finish()
            }
            resetAdState()
        }
    }
    
    /**
     * Runs at the minimum wait. Unlike onDelayedFinish, it never closes the screen when no ad
     * applies, and leaves that to the later task still queued.
     */
    private fun onDelayedAd() {
        if (!isFinishing && !adShown) {
            when {
                AppConfigs.instance.splashAdConfig.back.show -> {
                    showOpenAd()
                }
                AppConfigHelper.isBackAd() && AppConfigs.instance.interstitialAdConfig.home.show -> {
                    showInterstitialAd()
                }
            }
        }
    }
    
    /**
     * 重置广告显示状态，允许再次显示广告
     */
    fun resetAdState() {
        // Also cancels both tasks, so nothing timed runs again until scheduleDelayedAds is called.
        adShown = false
        handler.removeCallbacks(delayedAdTask)
        handler.removeCallbacks(delayedFinishTask)
    }

    /**
     * Tries the back-placement open ad first; lifecycleScope cancels the load if the activity is
     * destroyed before it finishes.
     */
    private fun showOpenAd() {
        lifecycleScope.launch {
            val openAd = AdManager.getAppOpenAd(this@SplashBackActivity, AppConfigs.instance.splashAdConfig.back)
            if (openAd != null) {
                // The flag is set and both timers cancelled before showing, so a timer firing
                // during the ad cannot start another one.
                adShown = true
                // 广告显示后移除延迟任务
                handler.removeCallbacks(delayedAdTask)
                handler.removeCallbacks(delayedFinishTask)
                openAd.show(this@SplashBackActivity)
                openAd.setAdListener(object : AdListener2() {
                    override fun onAdShown() { }
                    override fun onAdDismissed() {
                        if (!isFinishing) {
                            resetAdState()
                            finish()
                        }
                    }
                    // Closes without calling resetAdState, because both tasks were already removed
                    // above.
                    override fun onAdError() {
                        if (!isFinishing) finish()
                    }
                })
            } else {
                // Without an open ad, the interstitial is tried only when isBackAd allows it;
                // otherwise the screen closes.
                if (AppConfigHelper.isBackAd() && !isFinishing) {
                    showInterstitialAd()
                } else if (!isFinishing) {
                    finish()
                }
            }
        }
    }

    /**
     * Last option in the chain: if no interstitial is returned, the screen resets and closes.
     */
    private fun showInterstitialAd() {
        lifecycleScope.launch {
            val interstitialAd = AdManager.getInterstitialAd(this@SplashBackActivity, AppConfigs.instance.interstitialAdConfig.home)
            if (interstitialAd != null) {
                adShown = true
                // 广告显示后移除延迟任务
                handler.removeCallbacks(delayedAdTask)
                handler.removeCallbacks(delayedFinishTask)
                interstitialAd.show(this@SplashBackActivity)
                interstitialAd.setAdListener(object : AdListener2() {
                    override fun onAdShown() { }
                    override fun onAdDismissed() {
                        if (!isFinishing) {
                            resetAdState()
                            finish()
                        }
                    }
                    override fun onAdError() {
                        if (!isFinishing) finish()
                    }
                })
            } else {
                if (!isFinishing) {
                    resetAdState()
                    finish()
                }
            }
        }
    }

    override fun initListeners() {
    }

    /**
     * Clears the flag set in initViews, so other code no longer sees this screen as showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 标记启动页已关闭
        AdUtils.setAdOpened(false)
    }
}
