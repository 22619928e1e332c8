/*
 * Shows a feature screen with an ad slot and a back button that leaves through an interstitial ad.
 * initData preloads the interstitial for the "feature" slot and fills the container with a native
 * or banner ad, as AppConfigHelper.isNativeAd("feature") decides. A back click reports the view
 * id, raises mOnAdResultFinish, and asks AdUtils to show the interstitial. The activity finishes
 * in that callback.
 */
package com.zenrilio.findphone.notouch.ui

import iaa.ad.manager.AdManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter

class FeatureActivity : BaseActivty(), View.OnClickListener {
    companion object {}

    private val mTag = "Feature"

    private lateinit var tv_feature_back: TextView
    private lateinit var ad_feature_container: FrameLayout
    /**
     * Set to 1 when the back click asks for the interstitial and reset to 0 in its callback, so
     * only the first callback after a click calls finish. A repeat callback sees 0 and does
     * nothing.
     */
    private var mOnAdResultFinish = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_feature
    }

    override fun initViews(savedInstanceState: Bundle?) {
        tag = FeatureActivity::class.java.simpleName
        hideTitleBarContainer()
        // 广告容器
        ad_feature_container = findViewById(R.id.ad_feature_container)
        tv_feature_back = findViewById(R.id.tv_feature_back)
    }

    /**
     * The preload and the show in onClick both use interstitialAdConfig.feature, so the two must
     * name the same config.
     */
    override fun initData() {
        // 预加载返回时展示的广告
        AdManager.preloadInterstitialAd(this@FeatureActivity, AppConfigs.interstitialAdConfig.feature)
        // 初始化广告
        if (AppConfigHelper.isNativeAd("feature")) {
            val nativeAdConfig = AppConfigs.getNativeAdConfig().feature
            initNativeAd(nativeAdConfig, ad_feature_container)
        } else {
            val bannerAdConfig = AppConfigs.getBannerAdConfig().feature
            initBannerAd(bannerAdConfig, ad_feature_container)
        }
    }

    override fun initListeners() {
        tv_feature_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            // Reports every non-null clicked view by id before the when dispatch, whether or not
            // the id is handled.
            EventReporter.reportResource(this, tag, v.id)
        }
        when (v?.id) {
            R.id.tv_feature_back -> {
                mOnAdResultFinish = 1
                // Finishing does not depend on the result value; any callback while the flag is 1
                // closes the screen.
                AdUtils.showInterstitialAd(this, AppConfigs.interstitialAdConfig.feature) { result ->

                    if (mOnAdResultFinish == 1) {

                        finish()
                    }
                    mOnAdResultFinish = 0
                }
            }
        }
    }
}
