/*
 * Loads one AdMob native ad through an AdLoader and, on render, turns it into a NativeAdView built
 * from the layout in IaaNativeAdConfig, which it then places into the host container. loadAd must
 * succeed before render can show anything. The forNativeAd callback records response info,
 * registers this object for paid events, stores the ad (which makes isReady true) and then calls
 * onAdLoaded. The close button starts a clip-bounds collapse that first clears the stored ad, then
 * hides both views and destroys the SDK ad. SDK callbacks from AdLoaderListener and onPaidEvent
 * are forwarded to the base-class handlers.
 */
package com.solralin.ad.admob.ad

import app.ads.model.NativeAdView2
import com.solralin.ad.core.view.NativePlaceholderHelper
import com.solralin.ad.core.view.StarRatingView
import com.solralin.ad.core.view.toStarRating
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import app.ads.response.AdResponseHelper
import app.util.setButtonTintColorHex
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.button.MaterialButton
import com.solralin.ad.core.R
import com.solralin.ad.core.config.IaaNativeAdConfig
import com.solralin.ad.core.enum_.IaaNativeAdFlagPosition
import com.solralin.base.enum_.IaaAdMediation
import com.solralin.base.enum_.IaaAdType
import xyz.peridy.shimmerlayout.ShimmerLayout

/**
 * AdMob 原生广告实现。
 *
 * 继承 [NativeAdView2]，使用 [AdLoader.Builder.forNativeAd] 加载 Google NativeAd，
 * 根据 [IaaNativeAdConfig] 动态创建原生广告视图（自定义布局或默认布局），
 * 支持标题/正文/图标/媒体/CTA/星级/关闭按钮等完整字段展示，
 * 并实现关闭按钮的折叠动画效果。
 */
class IaaAdmobNativeAd(adUnitId: String) : NativeAdView2(adUnitId), OnPaidEventListener {

    /** Google Mobile Ads 的原生广告对象 */
    private var nativeAd: NativeAd? = null
    /** 广告加载器 */
    private var adLoader: AdLoader? = null

    /**
     * Mediation and type are fixed at construction, so every instance reports itself as an AdMob
     * native ad.
     */
    init {
        mediation = IaaAdMediation.ADMOB
        type = IaaAdType.NATIVE
    }

    /**
     * 折叠动画隐藏广告。
     * 通过 [ValueAnimator] 修改 clipBounds 实现从下向上裁剪效果，
     * 动画结束后调用 [hideAdView] 完成最终隐藏。
     *
     * @param admobNativeAd Google 原生广告对象
     * @param adView 广告视图容器
     */
    private fun collapseAd(admobNativeAd: NativeAd, adView: View) {
        // The collapse ends with the ad destroyed, so it is no longer ready to render.
        nativeAd = null
        // The height is read once and reused by every animation frame; a height of zero or less
        // means the view has not been laid out, so there is nothing to animate.
        val viewHeight = adView.height
        val parent = adView.parent
        val parentView = parent as? ViewGroup
        if (viewHeight <= 0) {
            hideAdView(adView, parentView, admobNativeAd)
            return
        }
        // Clicks are blocked while collapsing, and hideAdView restores them once the collapse
        // finishes.
        adView.isClickable = false
        // Counts from the full height down to 0 over 300 ms, giving the height that should stay
        // visible in each frame.
        val animator = ValueAnimator.ofInt(viewHeight, 0)
        animator.duration = 300
        animator.startDelay = 0
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { anim ->
            val currentHeight = anim.animatedValue as Int
            // For a 200 px view with currentHeight 50, the clip is Rect(0, 150, width, 200), so
            // only the bottom 50 px stay drawn and the top edge is cut away first.
            val clipRect = Rect(0, viewHeight - currentHeight, adView.width, viewHeight)
            adView.clipBounds = clipRect
        }
        // Both the end and the cancel of the animation lead to hideAdView, so the ad is destroyed
        // either way.
        animator.addListener(HideAnimatorListener(adView, parentView, admobNativeAd))
        animator.start()
    }

    /**
     * 根据 [IaaNativeAdConfig] 构建原生广告视图。
     *
     * @param context Android 上下文
     * @param nativeAd Google 原生广告对象
     * @param adConfig 广告渲染配置
     * @return 构建好的 [NativeAdView] 实例
     */
    private fun createNativeAdView(
        context: Context,
        nativeAd: NativeAd,
        adConfig: IaaNativeAdConfig
    ): NativeAdView {
        val isCustomLayout = adConfig.isCustomLayout
        // All styling values come through getSafe* accessors and are captured before any view is
        // touched.
        val adFlagResId = adConfig.getSafeAdFlagRes()
        val layoutResId = adConfig.layoutRes
        val titleTextColor = adConfig.getSafeTextColor()
        val bodyTextColor = adConfig.getSafeBodyTextColor()
        val btnColor = adConfig.getSafeBtnColor()
        val btnTextColor = adConfig.getSafeBtnTextColor()
        val isClickLimit = adConfig.getSafeIsLimitClick()
        val adFlagPosition = adConfig.getSafeAdFlagPosition()
        val closeBtnShow = adConfig.getSafeCloseBtnShow()
        val closeBtnRes = adConfig.getSafeCloseBtnRes()

        // A negative pixel value means the size or radius from the layout is kept; the checks
        // further down skip negative values.
        val padding = adConfig.paddingPx(context)
        val mediaWidth = adConfig.mediaWidthPx(context)
        val mediaHeight = adConfig.mediaHeightPx(context)
        val iconRadius = adConfig.iconRadiusPx(context)
        val mediaRadius = adConfig.mediaRadiusPx(context)
        val btnRadius = adConfig.btnRadiusPx(context)

        // The NativeAdView wraps the inflated layout and receives the asset views registered
        // below; the MediaView is attached only if the layout has a media container.
        val admobNativeAdView = NativeAdView(context)
        val mediaView = MediaView(context)

        // Because there is no parent here, the root's layout_* attributes are not applied during
        // inflation.
        val view = LayoutInflater.from(context).inflate(layoutResId, null)

        // Each lookup may return null, so the layout decides which fields appear; each block below
        // runs only when its view exists.
        val shimmerLayout = view.findViewById<ShimmerLayout>(R.id.iaa_shimmer_layout)
        val containerView = view.findViewById<ViewGroup>(R.id.iaa_native_ad_container)
        val topFlagView = view.findViewById<ImageView>(R.id.iaa_native_ad_top_flag)
        val titleFlagView = view.findViewById<ImageView>(R.id.iaa_native_ad_title_flag)
        val titleView = view.findViewById<TextView>(R.id.iaa_native_ad_title)
        val bodyView = view.findViewById<TextView>(R.id.iaa_native_ad_body)
        val iconContainer = view.findViewById<CardView>(R.id.iaa_native_ad_icon)
        val callToActionButton = view.findViewById<MaterialButton>(R.id.iaa_native_ad_btn)
        val mediaViewContainer = view.findViewById<CardView>(R.id.iaa_native_ad_media)
        val starContainerView = view.findViewById<FrameLayout>(R.id.iaa_native_ad_star)
        val closeBtnView = view.findViewById<ImageView>(R.id.iaa_native_ad_close_btn)

        admobNativeAdView.addView(view)

        shimmerLayout?.visibility = View.GONE

        containerView?.let {
            it.setPadding(padding.left, padding.top, padding.right, padding.bottom)
            it.background = NativePlaceholderHelper.createBackground(adConfig, context)
        }

        // The ad flag is placed only for default layouts. TOP uses the top flag view, and every
        // other position uses the flag beside the title, hiding the other one.
        if (!isCustomLayout) {
            when (adFlagPosition) {
                IaaNativeAdFlagPosition.TOP -> {
                    topFlagView?.setImageResource(adFlagResId)
                    topFlagView?.visibility = View.VISIBLE
                    titleFlagView?.visibility = View.GONE
                }

                else -> {
                    titleFlagView?.setImageResource(adFlagResId)
                    titleFlagView?.visibility = View.VISIBLE
                    topFlagView?.visibility = View.GONE
                }
            }
        }

        titleView?.let {
            it.text = nativeAd.headline
            // When click limiting is on, title and body are disabled, so they no longer take
            // clicks.
            it.isEnabled = isClickLimit.not()
            it.background = null
            // Color.parseColor throws IllegalArgumentException if the configured string is not a
            // valid color.
            it.setTextColor(Color.parseColor(titleTextColor))
            admobNativeAdView.headlineView = it
        }

        bodyView?.let {
            it.text = nativeAd.body
            it.isEnabled = isClickLimit.not()
            it.background = null
            it.setTextColor(Color.parseColor(bodyTextColor))
            admobNativeAdView.bodyView = bodyView
        }

        iconContainer?.let {
            // The icon image is created in code and placed inside the card; a missing icon
            // drawable leaves it empty.
            val iconView = AppCompatImageView(context).apply {
                id = R.id.iaa_native_ad_icon_image
                setImageDrawable(nativeAd.icon?.drawable)
            }
            admobNativeAdView.iconView = iconView
            if (iconRadius >= 0f) {
                it.radius = iconRadius
            }
            it.setCardBackgroundColor(null)
            it.addView(iconView)
        }

        callToActionButton?.let {
            it.text = nativeAd.callToAction
            // The button tint comes from a hex string, while the text color goes through
            // Color.parseColor like the other text.
            callToActionButton.setButtonTintColorHex(btnColor)
            it.setTextColor(Color.parseColor(btnTextColor))
            // 圆角逻辑
            if (btnRadius >= 0) {
                it.cornerRadius = btnRadius
            }
            admobNativeAdView.callToActionView = it
        }

        mediaViewContainer?.let {
            // CENTER_CROP fills the card and crops any overflow, which matters when the width or
            // height below is forced.
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            admobNativeAdView.mediaView = mediaView
            if (mediaRadius >= 0f) {
                it.radius = mediaRadius
            }
            it.setCardBackgroundColor(null)
            val cardLayoutParams = it.layoutParams
            // Width and height are overridden separately, so a config can fix one and keep the
            // layout's value for the other.
            if (mediaWidth >= 0) {
                cardLayoutParams.width = mediaWidth
            }
            if (mediaHeight >= 0) {
                cardLayoutParams.height = mediaHeight
            }
            it.layoutParams = cardLayoutParams
            it.addView(mediaView)
        }

        starContainerView?.let {
            val starRating = nativeAd.starRating
            // Ratings are shown only when present and positive; a null or zero rating hides the
            // whole star container.
            if (starRating != null && starRating > 0) {
                val ratingView = StarRatingView(context).apply {
                    val score = starRating.toStarRating()
                    setStar(score)
                }
                it.addView(ratingView)
            } else {
                it.visibility = View.GONE
            }
        }

        closeBtnView?.let {
            it.setImageResource(closeBtnRes)
            // The button is wired even when hidden, so showing it later needs no further setup.
            it.visibility = when (closeBtnShow) {
                true -> View.VISIBLE
                false -> View.GONE
            }
            // The click captures this ad and this wrapper view, so it collapses and destroys
            // exactly the ad built here.
            it.setOnClickListener { collapseAd(nativeAd, admobNativeAdView) }
        }

        // Binding happens after every asset view is assigned, so the SDK sees the complete set of
        // registered views.
        admobNativeAdView.setNativeAd(nativeAd)

        return admobNativeAdView
    }

    override fun render(context: Context, adConfig: IaaNativeAdConfig, adContainer: ViewGroup?) {
        // Returns without rendering when no ad is held, for example before loading or after a
        // collapse or destroy.
        val nativeAd = this.nativeAd ?: return
        setAdHeight(adConfig.getAdHeight(context))
        setAdView(createNativeAdView(context, nativeAd, adConfig))
        (adView?.parent as? ViewGroup)?.removeView(adView)
        // Clearing the container leaves this ad as its only child.
        adContainer?.removeAllViews()
        adContainer?.addView(adView)
    }

    override fun destroy() {
        super.destroy()
        // The ad is released only when shouldDestroyAd() returns true; otherwise it stays loaded
        // and isReady stays true.
        if (shouldDestroyAd()) {
            nativeAd?.destroy()
            nativeAd = null
        }
    }

    override fun loadAd(context: Context) {
        val admobRequestOption = AdRequest.Builder().build()


        val adLoader = AdLoader.Builder(context, adUnitId)
            .forNativeAd { nativeAd ->
                run {
                    // If responseInfo is null, filling the ad info is skipped, but the ad is still
                    // stored and reported as loaded.
                    nativeAd.responseInfo?.let {
                        AdResponseHelper.fillAdInfo(
                            adInfoHandle = this@IaaAdmobNativeAd,
                            unitId = adUnitId,
                            responseInfo = it,
                            infoCallback = ::setBaseInfo,
                            nativeAd = nativeAd
                        )
                    }
                    nativeAd.setOnPaidEventListener(this@IaaAdmobNativeAd)
                    // The ad is stored before onAdLoaded, so isReady is already true when the
                    // loaded notification goes out.
                    this@IaaAdmobNativeAd.nativeAd = nativeAd
                    onAdLoaded()
                }
            }
            .withAdListener(AdLoaderListener())
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        // Each loadAd call replaces the stored loader with the new one.
        this@IaaAdmobNativeAd.adLoader = adLoader
        adLoader.loadAd(admobRequestOption)
    }

    /**
     * Readiness follows the stored ad alone, so it turns false after a collapse or a destroy that
     * clears it.
     */
    override val isReady: Boolean get() = nativeAd != null

    override fun onPaidEvent(adValue: AdValue) {
        // The paid value is converted and handed to setPaidInfo before listeners are notified, so
        // the notification finds the info already set.
        AdResponseHelper.reportPaidInfo(
            adValue,
            this::setPaidInfo
        )
        notifyPaidEvent()
    }

    /** 折叠动画监听器，动画结束后调用 [hideAdView] 完成隐藏。 */
    private class HideAnimatorListener(
        private val adView: View,
        private val parentView: ViewGroup?,
        private val admobNativeAd: NativeAd
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            // Reaching the end of the animation completes the hide and destroy started by
            // collapseAd.
            hideAdView(adView, parentView, admobNativeAd)
        }

        override fun onAnimationCancel(animation: Animator) {
            // A cancelled animation still hides the view and destroys the ad, so no collapsed view
            // stays half clipped.
            hideAdView(adView, parentView, admobNativeAd)
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }

    /** Google SDK 广告事件回调，映射到基类的事件通知方法。 */
    private inner class AdLoaderListener : AdListener() {

        /**
         * Each SDK callback calls the AdListener super method and then the matching base-class
         * handler.
         */
        override fun onAdImpression() {
            super.onAdImpression()
            handleAdImpression()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            // The SDK's LoadAdError is converted before the failure is reported.
            handleAdFailedToLoad(AdResponseHelper.fromLoadAdError(error))
        }

        override fun onAdClicked() {
            super.onAdClicked()
            handleAdClicked()
        }

        override fun onAdClosed() {
            super.onAdClosed()
            handleAdClosed()
        }
    }

    /**
     * hideAdView needs no instance state, so the non-inner HideAnimatorListener can call it
     * directly.
     */
    companion object {
        /**
         * 隐藏并销毁原生广告视图。
         *
         * @param adView 广告视图容器
         * @param parentView 父容器（可为空）
         * @param admobNativeAd Google 原生广告对象，随后会 destroy
         */
        private fun hideAdView(adView: View, parentView: ViewGroup?, admobNativeAd: NativeAd) {
            // The parent is hidden too, so the host container takes no space after the close; clip
            // and clickability are reset before the ad is destroyed.
            adView.visibility = View.GONE
            parentView?.visibility = View.GONE
            adView.clipBounds = null
            adView.isClickable = true

            admobNativeAd.destroy()
        }
    }
}
