/*
 * Runs a paged onboarding guide with a ViewPager, indicator dots and one button that either
 * advances a page or, on the last page, shows an interstitial and returns a result to the caller.
 * initViews builds the adapter from the base activity's ad view lists and creates one dot per
 * page. It also listens for page changes to move the highlighted dot, record mCurrentIndex and
 * update the button. On the last page the button reads get_start and pulses through two infinite
 * scale animators, which are cancelled on page changes and in onDestroy. The overridden
 * onBackPressed does nothing, and finishWithResult returns RESULT_OK with guide_result_key.
 */
package com.zenrilio.findphone.notouch.ui

import iaa.ad.manager.AdManager
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.ui.adapter.GuidePagerAdapter2
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter

class Guide2Activtiy : BaseActivty() {

    companion object {}

    private val mTag = "guide2"
    private val handler = Handler(Looper.getMainLooper())
    private val checkFinishRunnable = Runnable { checkFinish() }

    private lateinit var viewPager: ViewPager
    /**
     * Set from the adapter's page count in initDots, or 0 when the pager has no adapter.
     */
    private var dotCount = 0
    /**
     * One dot per page, indexed by ViewPager position. dots[position] in onPageSelected and the
     * last-page test dots.size - 1 both assume the page count stays as it was when initDots ran.
     */
    private lateinit var dots: Array<ImageView>
    private lateinit var dotsLayout: LinearLayout
    private lateinit var mRlGuide: RelativeLayout
    private lateinit var mRlBottom: RelativeLayout
    private lateinit var tv_right: TextView
    private var mCurrentIndex = 0
    private var scaleXAnimator: ObjectAnimator? = null
    private var scaleYAnimator: ObjectAnimator? = null
    /**
     * Holds 202 both at the start and when the last button press sets it. finishWithResult sends
     * it under guide_result_key.
     */
    private var resultCode = 202

    override fun getLayoutId(): Int {
        return R.layout.activity_guide2
    }

    override fun onBackPressed() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        hideTitleBarContainer()
        tag = Guide2Activtiy::class.java.simpleName

        viewPager = findViewById<ViewPager>(R.id.vp_guide)
        dotsLayout = findViewById<LinearLayout>(R.id.ll_dots)
        mRlGuide = findViewById<RelativeLayout>(R.id.rl_guide)
        mRlBottom = findViewById<RelativeLayout>(R.id.rl_bottom)
        tv_right = findViewById<TextView>(R.id.tv_right)
        val pagerAdapter = GuidePagerAdapter2(this, this, nativeAdViews, bannerAdViews, viewPager)
        viewPager.adapter = pagerAdapter
        // Must run after the adapter is set, because initDots reads the page count from
        // viewPager.adapter.
        initDots()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                val count = dotCount
                // Clears every dot and then highlights only the selected one. With 3 pages and
                // position 2, dots 0 and 1 get guide_non_dot and dot 2 gets guide_dot.
                for (i in 0..<count) {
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
                mCurrentIndex = position

                updateButtons(mCurrentIndex)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // ViewPager keeps up to 3 pages on each side of the current one alive instead of
        // recreating them.
        viewPager.offscreenPageLimit = 3
    }

    private fun initDots() {
        val count = viewPager.adapter?.count ?: 0
        dotCount = count
        dots = Array(count) { ImageView(this) }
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
            // setMargins takes raw pixels, so the 8 px gap between dots is not scaled by screen
            // density.
            params.setMargins(8, 0, 8, 0)
            dotsLayout.addView(dots[i], params)
        }

        // Highlights the first page at start. If the adapter has no pages, dots is empty and this
        // index throws.
        dots[0].setImageDrawable(
            ContextCompat.getDrawable(
                applicationContext,
                R.drawable.guide_dot
            )
        )
    }


    override fun initData() {
        AdManager.preloadInterstitialAd(this@Guide2Activtiy, AppConfigs.interstitialAdConfig.guide)
    }


    override fun initListeners() {
        tv_right.setOnClickListener {
            // Refreshes the button for the current page before acting. After a page change the
            // listener refreshes it again for the new index. With 3 pages at index 2, the test 2 <
            // 2 fails, so the press reports "Get Start" and shows the interstitial instead of
            // paging.
            updateButtons(mCurrentIndex)
            if (mCurrentIndex < dots.size - 1) {
                viewPager.setCurrentItem(mCurrentIndex + 1, true)
            } else {
                EventReporter.reportEvent(tag, "Get Start")
                resultCode = 202
                AdUtils.showInterstitialAd(this@Guide2Activtiy, AppConfigs.interstitialAdConfig.guide) { result ->
                    if (!isFinishing) {
                        finishWithResult()
                    }
                }
            }
        }
    }


    private fun updateButtons(index: Int) {
        // Animators are always cancelled before new ones are made, because startAnimator
        // overwrites both fields. An animator still running when its field is replaced could never
        // be cancelled later.
        if (index == dots.size - 1) {
            // Last page: show the start button with animation
            tv_right.text = getString(R.string.get_start)
            stopAnimators()
            startAnimator(tv_right)
        } else {
            stopAnimators()
            tv_right.text = getString(R.string.next)
        }
    }


    private fun checkFinish() {
        if (isFinishing) return
    }

    fun startAnimator(view: View) {

        // Each animator scales from 0.85 to 1.0 and back to 0.85 over 1000 ms with linear timing,
        // then restarts, so the button pulses once a second.
        scaleXAnimator =
            ObjectAnimator.ofFloat(view, "scaleX", 0.85f, 1.0f, 0.85f).apply {
                duration = 1000 // 动画持续时间
                interpolator = LinearInterpolator() // 设置插值器
                repeatCount = ObjectAnimator.INFINITE // 无限循环
                repeatMode = ObjectAnimator.RESTART
            }


        scaleYAnimator =
            ObjectAnimator.ofFloat(view, "scaleY", 0.85f, 1.0f, 0.85f).apply {
                duration = 1000 // 动画持续时间
                interpolator = LinearInterpolator() // 设置插值器
                repeatCount = ObjectAnimator.INFINITE // 无限循环
                repeatMode = ObjectAnimator.RESTART
            }


        // 启动动画
        scaleXAnimator?.start()
        scaleYAnimator?.start()
    }

    // 在需要停止动画的地方调用
    fun stopAnimators() {
        // cancel stops each animator at its current value, so the view keeps whatever scale it had
        // reached when the page changed.
        scaleXAnimator?.cancel()
        scaleYAnimator?.cancel()
    }

    fun finishWithResult() {
        val intent = Intent()
        intent.putExtra("guide_result_key", resultCode)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the infinite animators so they stop driving the view once the activity is
        // destroyed.
        stopAnimators()
    }
}
