/*
 * Shows a swipeable onboarding guide with a row of dot indicators and previous/next labels, and
 * hosts either a native or a banner ad under it. initViews wires the ViewPager, builds one dot per
 * adapter page, and keeps the dots, the left label's enabled state and the right label's text in
 * step with the selected page through the page-change listener. Leaving the guide goes through an
 * interstitial ad whose callback calls finishGuide, which returns resultCode to the caller under
 * "guide_result_key" with RESULT_OK.
 */
package com.zenrilio.findphone.notouch.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.ui.adapter.GuidePagerAdapter
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter
import iaa.ad.manager.AdManager

class GuideActivtiy : BaseActivty() {
    private lateinit var guideLayout: RelativeLayout
    private lateinit var dotsLayout: LinearLayout
    private lateinit var tvLeft: TextView
    private lateinit var tvRight: TextView

    private lateinit var viewPager: ViewPager

    /**
     * Set once in setupDots from the adapter's page count and used as the loop bound when
     * repainting dots on page changes.
     */
    private var dotCount = 0
    private lateinit var dots: Array<ImageView>

    /**
     * Updated only in onPageSelected; the prev/next handlers and the right label read it to decide
     * where to move or whether to finish.
     */
    private var currentPage = 0

    private lateinit var adGuideContainer: FrameLayout


    // Result code sent back to the caller in finishWithResult()
    private var resultCode = 202

    override fun initViews(savedInstanceState: Bundle?) {
        hideTitleBarContainer()
        tag = GuideActivtiy::class.java.simpleName
        viewPager = findViewById(R.id.vp_guide)
        dotsLayout = findViewById(R.id.ll_dots)
        guideLayout = findViewById(R.id.rl_guide)
        tvLeft = findViewById(R.id.tv_left)
        tvRight = findViewById(R.id.tv_right)
        adGuideContainer = findViewById(R.id.ad_guide_container)

        val pagerAdapter = GuidePagerAdapter()
        pagerAdapter.setListener(object : GuidePagerAdapter.OnSkipListener {
            override fun onFinished() {
                // The adapter's skip callback leaves with 203, while tapping through the last page
                // sets 202, so the caller can tell the two exits apart.
                resultCode = 203
                AdUtils.showInterstitialAd(this@GuideActivtiy, AppConfigs.instance.interstitialAdConfig.guide) {
                    finishGuide(this@GuideActivtiy, it)
                }
            }

        })
        viewPager.adapter = pagerAdapter
        setupDots()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Every dot is reset before the selected one is filled, so exactly one dot shows
                // as current.
                for (i in 0..<dotCount) {
                    dots[i].setImageDrawable(
                        ContextCompat.getDrawable(
                            applicationContext,
                            R.drawable.guide_non_dot
                        )
                    )
                }
                dots[position].setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.guide_dot
                    )
                )
                // The left label is turned off on the first page because there is no earlier page
                // to go back to.
                if (position != 0) {
                    tvLeft.isEnabled = true
                    tvLeft.isClickable = true
                } else {
                    tvLeft.isEnabled = false
                    tvLeft.isClickable = false

                }
                currentPage = position
                updateRightLabel(currentPage)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Keeps up to four pages on each side of the current one alive, so swiping back and forth
        // does not rebuild them.
        viewPager.offscreenPageLimit = 4
    }


    private fun setupDots() {
        // Reads the count from the adapter, so this must run after the adapter is set, which is
        // why setupDots follows the adapter assignment.
        dotCount = viewPager.adapter?.count ?: 0
        dots = Array(dotCount) { ImageView(this) }

        for (i in 0..<dotCount) {
            dots[i] = ImageView(this)
            dots[i].setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.guide_non_dot
                )
            )

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // These margins are raw pixels, 8 on each side of every dot.
            params.setMargins(8, 0, 8, 0)

            dotsLayout.addView(dots[i], params)
        }

        // Fills the first dot to match the ViewPager's starting page 0 before any page has been
        // selected.
        dots[0].setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.guide_dot))
    }

    private fun onPrevClick(view: View?) {
        if (currentPage > 0) viewPager.setCurrentItem(currentPage - 1, true)
    }

    private fun onNextClick(view: View?) {
        // With four pages, dots.size is 4: on pages 0 to 2 a tap moves forward, and on page 3 it
        // logs "Get Start" and starts the interstitial-then-finish path.
        if (currentPage < dots.size - 1) viewPager.setCurrentItem(currentPage + 1, true)
        else {
            EventReporter.reportEvent(tag, "Get Start")
            resultCode = 202
            AdUtils.showInterstitialAd(this@GuideActivtiy, AppConfigs.instance.interstitialAdConfig.guide) {
                finishGuide(this@GuideActivtiy, it)
            }
        }
    }

    private fun updateRightLabel(pos: Int) {
        // The last page shows the "go" label, and every other page shows "next".
        if (pos == dots.size - 1) tvRight.text = getString(R.string.go)
        else tvRight.text = getString(R.string.next)
    }

    private fun preloadGuideAd(activity: GuideActivtiy) {
        AdManager.preloadNativeAd(activity, AppConfigs.instance.nativeAdConfig.guidePreload)
    }

    private val guideKey = "guide"

    override fun initData() {
        // The "guide" key picks a native ad, whose callback preloads a second native ad, or else a
        // banner in the same container.
        if (AppConfigHelper.isNativeAd(guideKey)) {
            val config = AppConfigs.instance.nativeAdConfig.guide
            initNativeAd(config, adGuideContainer) {
                preloadGuideAd(this@GuideActivtiy)
            }
        } else {
            val config = AppConfigs.instance.bannerAdConfig.guide
            initBannerAd(config, adGuideContainer)
        }

        // Preloaded here so the interstitial can be ready when either exit path shows it.
        AdManager.preloadInterstitialAd(this, AppConfigs.instance.interstitialAdConfig.guide)
    }

    override fun initListeners() {
        tvLeft.setOnClickListener { onPrevClick(it) }
        tvRight.setOnClickListener { v: View? ->
            updateRightLabel(currentPage)
            onNextClick(
                v
            )
        }
    }

    private fun finishGuide(activity: GuideActivtiy, isShow: Boolean) {
        // Skips finishing if the activity is already on its way out.
        if (!activity.isFinishing) {
            activity.finishWithResult()
        }
    }

    /**
     * Packs whichever resultCode the chosen exit path last set into the returned Intent.
     */
    fun finishWithResult() {
        val data = Intent()
        data.putExtra("guide_result_key", resultCode)
        this.setResult(RESULT_OK, data)
        this.finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    /**
     * In this class the only ways out are the skip callback and the last-page tap, and both reach
     * finishWithResult.
     */
    override fun onBackPressed() {
        // Back is ignored while the guide is shown
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
