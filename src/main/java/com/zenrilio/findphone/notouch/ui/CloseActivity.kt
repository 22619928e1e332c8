/*
 * Shows the full-screen stop screen for an active alert, with a native or banner ad for the
 * "close" slot chosen by AppConfigHelper. While it is open, the "is_open_close_activity" flag
 * stays true, which stops PocketService from sending pocket broadcasts. Tapping the animation or
 * pressing back runs closeAndReturn, which counts an unlock, returns to MainActivity and then
 * resets alert state. That reset stops alerts, clears both flags, cancels notification 1101 and
 * posts a ServiceEvent with code 100 on RxBus.
 */
package com.zenrilio.findphone.notouch.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.airbnb.lottie.LottieAnimationView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.model.ServiceEvent
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.AppUtils
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.FindPhoneManager
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.RatingStore
import com.zenrilio.findphone.notouch.util.RxBus
import com.zenrilio.findphone.notouch.util.StatusBarUtils

class CloseActivity : BaseActivty(), View.OnClickListener {
    private var mode = 0
    private var detailTextView: TextView? = null
    private var closeTextView: TextView? = null
    private lateinit var lottieCloseView: LottieAnimationView
    private lateinit var adContainer: FrameLayout
    private lateinit var closeLayout: LinearLayout

    override fun getLayoutId(): Int {
        return R.layout.activity_close
    }

    override fun initData() {
        // Set here and cleared only in resetCloseState, so PocketService stays quiet for as long
        // as this screen is up.
        MmkvUtils.putValue("is_open_close_activity", true)
        if (AppConfigHelper.isNativeAd("close")) {
            initNativeAd(AppConfigs.nativeAdConfig.close, adContainer)
        } else {
            initBannerAd(AppConfigs.bannerAdConfig.close, adContainer)
        }
    }

    override fun initListeners() {
        lottieCloseView.setOnClickListener(this)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        hideTitleBarContainer()

        tag = CloseActivity::class.java.simpleName
        mode = intent.getIntExtra("intent_param_mode", 0)

        detailTextView = findViewById<View>(R.id.tv_close_detail) as TextView?
        closeTextView = findViewById<View>(R.id.tv_close) as TextView?
        lottieCloseView = findViewById(R.id.lottie_close)
        adContainer = findViewById(R.id.ad_close_container)
        closeLayout = findViewById(R.id.ll_close)

        // Division binds before subtraction, and integer division drops the remainder: with a 2400
        // px height, a 126 px navigation bar and an 84 px status bar, 126 / 30 * 25 = 100, giving
        // 2400 - 100 - 84 = 2216.
        val height: Int =
            resources.displayMetrics.heightPixels - AppUtils.getNavigationBarHeight(this) / 30 * 25 - StatusBarUtils.getStatusBarHeight(
                this
            )
        closeLayout.layoutParams.height = height
    }

    private fun closeAndReturn() {
        RatingStore.setUnlockCount(RatingStore.getUnlockCount() + 1)

        val intent = Intent(this, MainActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()

        // finish only schedules the activity to close, so this reset still runs after it.
        resetCloseState()
    }

    private fun resetCloseState() {
        FindPhoneManager.stopAlerts()
        MmkvUtils.putValue("is_open_close_activity", false)
        MmkvUtils.putValue("clap_isopen", false)
        // 1101 is the id PocketService uses for its foreground notification.
        NotificationManagerCompat.from(this).cancel(1101)
        RxBus.post(ServiceEvent(100))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        closeAndReturn()
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onClick(v: View?) {
        if (v != null) {
            EventReporter.reportResource(this, tag, v.id)
        }
        when (v?.id) {
            R.id.lottie_close -> closeAndReturn()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object
}
