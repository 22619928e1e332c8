package com.zenrilio.findphone.notouch.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat

import adprovider.AdProvider
import ads.BannerAd
import ads.NativeAd
import adstyle.NativeAdStyle
import alarm.AlarmController

import com.airbnb.lottie.LottieAnimationView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.model.ServiceEvent
import com.zenrilio.findphone.notouch.util.AdConfigHelper
import com.zenrilio.findphone.notouch.util.NativeAdLayouts
import com.zenrilio.findphone.notouch.util.RxBus

/**
 * Screen for closing the alarm. It cycles three animations, each with a caption, and every way out
 * goes through exitToMain.
 */
class TouchCloseActivity : BaseActivty(), View.OnClickListener {
    lateinit var closeText: TextView
    lateinit var closeImage: ImageView
    lateinit var lottieView: LottieAnimationView
    lateinit var adContainer: FrameLayout
    /**
     * The order must match the captions picked by animIndex % 3 in playNextAnimation.
     */
    val lottieFiles = arrayOf("touch_ha.json", "touch_peek.json", "touch_lost.json")
    var animIndex = 0

    lateinit var bannerAd: BannerAd
    lateinit var nativeAd: NativeAd
    override fun getLayoutId(): Int = R.layout.activity_touch_close

    /**
     * Native ads take priority and the banner loads only when they are off. Both ad objects are
     * always created so onDestroy can release them.
     */
    override fun initAds() {
        this.isInitialized = true
        // Set true here and cleared again in exitToMain.
        com.facebook.appevents.cloudbridge.b_2.r(true, "is_open_close_activity")
        bannerAd = AdProvider.createBanner()
        nativeAd = AdProvider.createNative()
        if (AdConfigHelper.useNativeAds()) {
            AdConfigHelper.nativeAdConfig().close.let { config ->
                if (config.show) {
                    nativeAd.loadAd(this, config.placementId, NativeAdStyle(
                        NativeAdLayouts.layoutFor(config),
                        config.buttonColor
                    ), com.bumptech.glide.d_2.X(this.screenName))
                    nativeAd.setScreenName(this.screenName)
                    // Show the loaded ad in the container
                    nativeAd.onAdLoaded = { adView ->
                        adContainer.removeAllViews()
                        adContainer.addView(adView)
                    }
                }
            }
        } else {
            loadBannerAd()
        }
    }

    override fun initListeners() {
        closeImage.setOnClickListener(this)
        lottieView.setOnClickListener(this)
    }

    override fun initViews(bundle: Bundle?) {
        setupWindow()
        this.screenName = "TouchCloseActivity"
        intent.getIntExtra("intent_param_mode", DEFAULT_MODE)

        closeText = findViewById(R.id.tv_touch_close)
        closeImage = findViewById(R.id.iv_touch_close)
        lottieView = findViewById(R.id.lottie_touch_close)
        adContainer = findViewById(R.id.ad_touch_close_container)
        
        lottieView.x.u.a(CloseAnimatorListener(this))
        
        // Play next animation immediately
        playNextAnimation()
    }

    fun loadBannerAd() {
        val configAds = AdConfigHelper.bannerAdConfig()
        if (configAds.close.show) {
            val adId = configAds.close.placementId
            bannerAd.loadBanner(this,  com.bumptech.glide.d_2.X(
                this.screenName
            ), adId, this.screenName)
            // Show the loaded banner in the container
            bannerAd.onAdLoaded = { adView ->
                adContainer.removeAllViews()
                adContainer.addView(adView)
            }
        }
    }

    /**
     * Stops the alarm and returns to MainActivity before the default back handling.
     */
    override fun onBackPressed() {
        exitToMain()
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        // Logs the click by view id before dispatching. A null view is neither logged nor handled.
        view?.let { com.bumptech.glide.d_2.d0(this, it.id, this.screenName) }

        when (view?.id) {
            R.id.lottie_touch_close -> {
                exitToMain()
            }

            R.id.iv_touch_close -> {
                exitToMain()
            }
        }
    }

    /**
     * bannerAd and nativeAd are lateinit and assigned only in initAds, so this depends on initAds
     * having run.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerAd.destroy()
        nativeAd.destroy()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Wraps the index, then plays the file and shows its caption. For example, a fourth call sees
     * animIndex 3, resets it to 0 and plays "touch_ha.json" with R.string.ha.
     */
    fun playNextAnimation() {
        if (animIndex >= lottieFiles.size) {
            animIndex = 0
        }

        lottieView.apply {
            setAnimation(lottieFiles[animIndex])
            i()
        }
        if(animIndex%3==0){
            closeText.text = getString(R.string.ha)
        }else if(animIndex%3==1){
            closeText.text = getString(R.string.wanna_peek)
        }else{
            closeText.text = getString(R.string.get_lost)
        }
        // Advanced after use, so each call plays the next file.
        animIndex++
    }


    fun exitToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is reused, and
        // activities above it are finished, instead of a new copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
        // Clears the alarm, the open flags, notification 1101 and posts ServiceEvent(100) after
        // leaving, so nothing keeps running behind MainActivity.
        AlarmController.stop()
        com.facebook.appevents.cloudbridge.b_2.r(false, "is_open_close_activity")
        com.facebook.appevents.cloudbridge.b_2.r(false, "clap_isopen")
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.cancel(1101)
        RxBus.post(ServiceEvent(100))
    }
    companion object {
        private const val DEFAULT_MODE = 0
    }
}
