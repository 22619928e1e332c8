/*
 * Shows a countdown screen for one of two modes taken from the launch intent, then starts that
 * mode when the count reaches zero. initViews reads the mode and binds the views. initData sets
 * the title and the starting number, starts the tick chain, and loads a native or banner ad into
 * the container depending on config. When the chain reaches zero, mode 1 posts ServiceEvent(1) on
 * RxBus, moves the task to the back and starts NotTouchActivity. Mode 2 posts ServiceEvent(2), and
 * every mode then finishes.
 */
package com.zenrilio.findphone.notouch.ui

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.model.ServiceEvent
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.RxBus

class CountDownActivity : BaseActivty() {

    companion object {}

    // 1：勿碰模式  2：口袋模式
    private var mMode: Int = 0
    private lateinit var tv_countdown_title: TextView
    private lateinit var tvCountdownDetail: TextView
    private lateinit var tv_countdown: TextView
    private lateinit var ad_countdown_container: FrameLayout
    /**
     * Taken from AppConfigs.countDownTime when the instance is created and lowered only by
     * countDown's posted runnable, so a new instance starts again from the configured value.
     */
    private var left: Long = AppConfigs.countDownTime

    override fun getLayoutId(): Int {
        return R.layout.activity_countdown

    }

    override fun initViews(savedInstanceState: Bundle?) {
        hideTitleBarContainer()
        tag = CountDownActivity::class.java.simpleName
        // With no extra the mode is -1, which matches no branch: the title keeps its layout text,
        // and at zero the screen just finishes without posting an event.
        mMode = intent.getIntExtra("intent_param_mode", -1)
        tv_countdown_title = findViewById(R.id.tv_countdown_title)
        tvCountdownDetail = findViewById(R.id.tv_countdown_detail)
        tv_countdown = findViewById(R.id.tv_countdown)
        // 广告容器
        ad_countdown_container = findViewById(R.id.ad_countdown_container)
    }

    override fun initData() {
        if (mMode == 1) {
            tv_countdown_title.text = getText(R.string.dont_touch)
        } else if (mMode == 2) {
            tv_countdown_title.text = getText(R.string.pocket_mode)
        }
        // Shows the starting value at once, because countDown only rewrites the text after each
        // 1000 ms wait.
        tv_countdown.text = left.toString()
        countDown()
        // 初始化广告
        if (AppConfigHelper.isNativeAd("countDownTime")) {
            val nativeAdConfig = AppConfigs.getNativeAdConfig().countDownTime
            initNativeAd(nativeAdConfig, ad_countdown_container)
        } else {
            val bannerAdConfig = AppConfigs.getBannerAdConfig().countDownTime
            initBannerAd(bannerAdConfig, ad_countdown_container)
        }
    }

    override fun initListeners() {}

    /**
     * The tick: each call schedules itself 1000 ms later until left
     * reaches 0. With left = 3 the screen shows 3, 2, 1, 0, then finishes about 3 s after start.
     * If left starts at 0 or below, the end branch runs at once.
     */
    fun countDown() {
        if (left > 0) {
            tv_countdown.postDelayed({
                // Ends the chain once the activity is finishing, so a closed screen neither keeps
                // counting nor reaches the end branch that posts the event and starts
                // NotTouchActivity.
                if (isFinishing) return@postDelayed
                left--
                tv_countdown.text = left.toString()
                countDown()
            }, 1000)
        } else {
            if (mMode == 1) {
                RxBus.post(ServiceEvent(1))
                moveTaskToBack(true)
                startActivity(Intent(this@CountDownActivity, NotTouchActivity::class.java))
            } else if (mMode == 2) {
                RxBus.post(ServiceEvent(2))
            }
            // Reached for every mode value, including unknown ones, so the screen always closes at
            // zero.
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()

    }


}
