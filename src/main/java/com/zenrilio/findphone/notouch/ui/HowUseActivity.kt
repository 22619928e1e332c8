/*
 * Shows how-to-use pages in a ViewPager linked to a TabLayout, opens on the page given by the
 * "intent_param_mode" extra, and logs an event each time a page is selected. initViews sets up the
 * adapter and the tab link; initData then replaces the tabs with five fixed labels and loads a
 * native or banner ad into the container, chosen by the "use" key.
 */
package com.zenrilio.findphone.notouch.ui

import android.os.Bundle
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.ui.adapter.HowusePagerAdapter
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter
import com.google.android.material.tabs.TabLayout

class HowUseActivity : BaseActivty() {
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    /**
     * Starting page index taken from the launching Intent, 0 when the extra is absent.
     */
    private var mode: Int = 0
    private lateinit var adHowuseContainer: FrameLayout

    companion object {}

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun initData() {
        // setupWithViewPager already made tabs from the adapter; they are replaced here, so the
        // order of these labels must match the adapter's page order, since tab and page are linked
        // by position.
        tabLayout.removeAllTabs()
        tabLayout.addTab(tabLayout.newTab().setText(R.string.clap_to_find))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.dont_touch))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.pocket_mode))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.passcode))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.charger_alarm))

        mode = intent.getIntExtra("intent_param_mode", 0)
        // ViewPager clamps the index into the adapter's range, so a mode beyond the last page
        // opens the last page.
        viewPager.setCurrentItem(mode)

        if (AppConfigHelper.isNativeAd("use")) {
            val config = AppConfigs.instance.nativeAdConfig.use
            initNativeAd(config, adHowuseContainer)
        } else {
            val config = AppConfigs.instance.bannerAdConfig.use
            initBannerAd(config, adHowuseContainer)
        }
    }

    override fun initListeners() {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Logs the activity tag as the event name and the mode name for the selected
                // position as its value.
                EventReporter.reportEvent(getPageName(this@HowUseActivity), EventReporter.getModeName(position))
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun initViews(savedInstanceState: Bundle?) {
        tag = HowUseActivity::class.java.simpleName
        titleBar?.setTitle(R.string.how_to_use, tag)

        viewPager = findViewById(R.id.vp_howuse)
        tabLayout = findViewById(R.id.tab_howuse)
        adHowuseContainer = findViewById(R.id.ad_howuse_container)

        val adapter = HowusePagerAdapter(this@HowUseActivity)
        viewPager.setAdapter(adapter)
        viewPager.setOffscreenPageLimit(4)
        // Links tab selection and page swipes both ways; initData relies on this link when it
        // rebuilds the tabs.
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * Returns the tag set in initViews, the class's simple name.
     */
    private fun getPageName(mActivity: HowUseActivity): String{
        return mActivity.tag
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_howuse
    }
}
