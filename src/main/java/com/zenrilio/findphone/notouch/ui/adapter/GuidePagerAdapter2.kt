/*
 * Builds the three pages of a second onboarding ViewPager, each with a picture, a detail line and
 * an ad slot. For each page, instantiateItem picks that page's native and banner configs from
 * AppConfigs and hands them to loadGuideAd. That method asks AppConfigHelper whether guide screens
 * use native ads, then loads into the slot through AdUtils using the lists passed to the
 * constructor. On the native path, startFixedHeight waits, measures the page and shrinks the
 * picture so at least 50dp of the screen value stays free, then runs the page's callback. The
 * middle page uses that callback to preload another native ad.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.AppUtils
import com.solralin.ad.core.config.IaaAdConfig
import com.solralin.ad.core.config.IaaNativeAdConfig
import app.ads.model.BannerAdBase
import app.ads.model.NativeAdView2
import iaa.ad.manager.AdManager

// Adapter for the guide pages, each showing an ad
class GuidePagerAdapter2(
    private val activity: Activity,
    private val lifecycleOwner: LifecycleOwner,
    private var nativeAdList: MutableList<NativeAdView2>,
    private var bannerAdList: MutableList<BannerAdBase>,
    private val viewPager: ViewPager,
    ) : PagerAdapter() {
    /**
     * Three copies of one layout: only the count is taken from this list, and position decides the
     * content.
     */
    private val layoutIds = listOf(
        R.layout.layout_guide2,
        R.layout.layout_guide2,
        R.layout.layout_guide2
    )

    override fun getCount(): Int = layoutIds.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val view = inflater.inflate(layoutIds[position], container, false)

        val guideImage: ImageView = view.findViewById(R.id.iv_guide)
        val guideDetail: TextView = view.findViewById(R.id.tv_guide_detail)
        val adContainer: FrameLayout = view.findViewById(R.id.ad_guide_container)

        when (position) {
            0 -> {
                guideImage.setImageResource(R.drawable.ic_guide0)
                guideDetail.setText(R.string.guide0_detail)
                val nativeGuide0 = AppConfigs.nativeAdConfig.guide1
                val bannerGuide0 = AppConfigs.bannerAdConfig.guide1
                loadGuideAd(nativeGuide0, bannerGuide0, adContainer, guideImage, guideDetail)
            }
            1 -> {
                guideImage.setImageResource(R.drawable.ic_guide1)
                guideDetail.setText(R.string.get_an_alert)
                val nativeGuide1 = AppConfigs.nativeAdConfig.guide2
                val bannerGuide1 = AppConfigs.bannerAdConfig.guide2
                // Only this page passes a callback, so only it can trigger the preload.
                loadGuideAd(nativeGuide1, bannerGuide1, adContainer, guideImage, guideDetail) {
                    preloadAd(adContainer)
                }
            }
            2 -> {
                guideImage.setImageResource(R.drawable.ic_guide3)
                guideDetail.setText(R.string.just_shout_out)
                val nativeGuide2 = AppConfigs.nativeAdConfig.guide3
                val bannerGuide2 = AppConfigs.bannerAdConfig.guide3
                loadGuideAd(nativeGuide2, bannerGuide2, adContainer, guideImage, guideDetail)
            }
        }

        container.addView(view)
        return view
    }

    private fun loadGuideAd(
        nativeConfig: IaaNativeAdConfig,
        bannerConfig: IaaAdConfig,
        adContainer: FrameLayout,
        guideImage: ImageView,
        guideDetail: TextView,
        callback: () -> Unit = { },
    ) {
        // The single key "guide" picks the ad type for all pages at once. The callback reaches
        // startFixedHeight only on the native branch, so with banners the picture keeps its size
        // and position 1 never preloads.
        if (AppConfigHelper.isNativeAd("guide")) {
            // The trailing lambda is the only route to startFixedHeight; when it runs is decided
            // inside AdUtils.
            AdUtils.initNativeAd(
                lifecycleOwner,
                adContainer.context,
                nativeAdList,
                nativeConfig,
                adContainer
            ) {
                startFixedHeight(adContainer, callback, guideImage, guideDetail)
            }
        } else {
            AdUtils.initBannerAd(
                lifecycleOwner,
                adContainer.context,
                bannerAdList,
                bannerConfig,
                adContainer
            )
        }
    }


    private fun startFixedHeight(
        adContainer: FrameLayout,
        callback: () -> Unit,
        guideImage: ImageView,
        guideDetail: TextView
    ) {
        // Heights are read 500 ms after posting. A view that has not yet been measured reports a
        // measuredHeight of 0, which would make remain too large to cause any change.
        adContainer.postDelayed({
            // Get screen height
            val screenHeight = AppUtils.getScreenHeight(adContainer.context)
            val mediaHeight = adContainer.measuredHeight
            val imgHeight = guideImage.measuredHeight
            val detailHeight = guideDetail.measuredHeight

            // Uses the value AppUtils.getScreenHeight returns. A negative result also shrinks the
            // image: with screen 2000, ad 1000, image 800 and detail 300, remain is -100, and the
            // image becomes 800 - 100 - 100 = 600, again leaving 100px.
            val remain = screenHeight - mediaHeight - imgHeight - detailHeight
            // Example at 2x density, where 50dp is 100px: screen 2000, ad 900, image 800, detail
            // 300 gives remain 0. The image is set to 800 + 0 - 100 = 700, which leaves exactly
            // 100px free.
            if (remain < AppUtils.dpToPx(50f)) {
                val params = guideImage.layoutParams
                // The new height makes the three measured heights add up to 50dp less than the
                // screen value. When remain is already at least 50dp, nothing is changed.
                params.height = imgHeight + remain - AppUtils.dpToPx(50f)
                guideImage.layoutParams = params
            }
            // Runs after the measurement whether or not the image was resized.
            callback()
        }, 500)
    }


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        container.removeView(view)
    }



    /**
     * Asks AdManager to preload the guidePreload native config with the slot's context; nothing
     * here shows or keeps the result.
     */
    private fun preloadAd(adContainer: FrameLayout) {
        AdManager.preloadNativeAd(
            adContainer.context,
            AppConfigs.nativeAdConfig.guidePreload
        )
    }
}
