/*
 * Runs a full-screen page that loops three Lottie animations with matching captions, shows an ad
 * under them, and on a tap or back press returns to MainActivity and shuts the alert down.
 * initViews binds the views and starts the loop: each animation's end calls playNextAnimation
 * again, so the three files play in turn for as long as the page is up. initData reads
 * adContainer, so initViews must have bound it before initData runs. exitToMain is the one exit
 * path and undoes what the page set up: it clears the "is_open_close_activity" flag written in
 * initData, stops alerts, cancels notification 1101 and posts ServiceEvent(100) on RxBus.
 */
package com.zenrilio.findphone.notouch.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.core.app.NotificationManagerCompat

import com.airbnb.lottie.LottieAnimationView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.model.ServiceEvent
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.FindPhoneManager
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.RxBus

class TouchCloseActivity : BaseActivty(), View.OnClickListener {
    lateinit var closeText: TextView
    lateinit var closeImage: ImageView
    lateinit var lottieView: LottieAnimationView
    lateinit var adContainer: FrameLayout
    /**
     * The order here must match the captions in playNextAnimation, which are chosen by the same
     * index.
     */
    val lottieFiles = arrayOf("touch_ha.json", "touch_peek.json", "touch_lost.json")
    var animIndex = 0

    override fun getLayoutId(): Int = R.layout.activity_touch_close

    /**
     * Native ads take priority and the banner loads only when they are off.
     */
    override fun initData() {
        // This flag reads true only while the page is open, since exitToMain writes it back to
        // false.
        MmkvUtils.putValue("is_open_close_activity", true)
        if (AppConfigHelper.isNativeAd("close")) {
            initNativeAd(AppConfigs.nativeAdConfig.close, adContainer)
        } else {
            loadBannerAd()
        }
    }

    override fun initListeners() {
        closeImage.setOnClickListener(this)
        lottieView.setOnClickListener(this)
    }

    override fun initViews(bundle: Bundle?) {
        hideTitleBarContainer()
        tag = "TouchCloseActivity"
        intent.getIntExtra("intent_param_mode", DEFAULT_MODE)

        closeText = findViewById(R.id.tv_touch_close)
        closeImage = findViewById(R.id.iv_touch_close)
        lottieView = findViewById(R.id.lottie_touch_close)
        adContainer = findViewById(R.id.ad_touch_close_container)
        
        // No repeat count is set, so this listener is what keeps the loop going, and it also fires
        // for the first play started below.
        lottieView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = playNextAnimation()
        })
        
        // Play next animation immediately
        playNextAnimation()
    }

    fun loadBannerAd() {
        initBannerAd(AppConfigs.bannerAdConfig.close, adContainer)
    }

    override fun onBackPressed() {
        exitToMain()
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        // The id is reported before acting; a null view reports nothing and matches no branch.
        view?.let { EventReporter.reportResource(this, tag, it.id) }

        when (view?.id) {
            R.id.lottie_touch_close -> {
                exitToMain()
            }

            R.id.iv_touch_close -> {
                exitToMain()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
    }

    fun playNextAnimation() {
        // The index wraps after the last file: 0 plays touch_ha, 1 touch_peek, 2 touch_lost, then
        // 3 resets to 0.
        if (animIndex >= lottieFiles.size) {
            animIndex = 0
        }

        lottieView.apply {
            setAnimation(lottieFiles[animIndex])
            playAnimation()
        }
        // animIndex is 0 to 2 at this point, so the remainder equals the index and the caption
        // follows the file order above.
        if(animIndex%3==0){
            closeText.text = getString(R.string.ha)
        }else if(animIndex%3==1){
            closeText.text = getString(R.string.wanna_peek)
        }else{
            closeText.text = getString(R.string.get_lost)
        }
        animIndex++
    }


    fun exitToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and hands it
        // this intent through onNewIntent rather than creating a new one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
        // finish only schedules the close, so this teardown still runs in full after it.
        FindPhoneManager.stopAlerts()
        MmkvUtils.putValue("is_open_close_activity", false)
        MmkvUtils.putValue("clap_isopen", false)
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.cancel(1101)
        RxBus.post(ServiceEvent(100))
    }
    companion object {
        private const val DEFAULT_MODE = 0
    }
}
