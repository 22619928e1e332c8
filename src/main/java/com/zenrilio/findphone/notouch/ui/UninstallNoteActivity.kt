/*
 * Warns the user before uninstalling and offers to adjust sensitivity instead. initViews preloads
 * the uninstallNote interstitial and fills the container with a native or banner ad. Tapping
 * continue asks AdUtils to show that interstitial, and its callback opens the uninstall reason
 * page and closes this screen. Adjust opens SettingSensitivityActivity and closes this screen at
 * once.
 */
package com.zenrilio.findphone.notouch.ui

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter
import iaa.ad.manager.AdManager

class UninstallNoteActivity : BaseActivty(), View.OnClickListener {

    private lateinit var continueButton: TextView
    private lateinit var adjustButton: TextView
    private lateinit var adContainer: FrameLayout
    
    // 广告配置键名
    private val placementKey = "uninstallNote"

    override fun getLayoutId(): Int = R.layout.activity_uninstall_note

    override fun initViews(savedInstanceState: Bundle?) {
        this.tag = UninstallNoteActivity::class.java.simpleName
        titleBar?.setup("", tag)

        continueButton = findViewById(R.id.tv_uninstall_note_continue)
        adjustButton = findViewById(R.id.tv_uninstall_note_adjust)
        adContainer = findViewById(R.id.ad_uninstall_note_container)

        // Setup continue button text with underline
        val continueText = SpannableString(getString(R.string.still_want_to_uninstall))
        continueText.setSpan(UnderlineSpan(), 0, continueText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        continueText.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_949494)), 0, continueText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The text is built in code so the underline and grey colour cover its full length.
        continueButton.text = continueText

        // 预加载插屏广告
        AdManager.preloadInterstitialAd(this, AppConfigs.instance.interstitialAdConfig.uninstallNote)

        // Load ad
        if (AppConfigHelper.isNativeAd(placementKey)) {
            // Only the native-or-banner choice reads placementKey. The config objects are chosen
            // by property, so changing the key alone does not change which config loads.
            val nativeAdConfig = AppConfigs.instance.nativeAdConfig.uninstallNote
            initNativeAd(nativeAdConfig, adContainer)
        } else {
            val bannerAdConfig = AppConfigs.instance.bannerAdConfig.uninstallNote
            initBannerAd(bannerAdConfig, adContainer)
        }
    }

    override fun initData() {
    }

    override fun initListeners() {
        continueButton.setOnClickListener(this)
        adjustButton.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        view?.let { EventReporter.reportResource(this, tag, it.id) }
        when (view?.id) {
            // Navigation happens only inside the callback, so the reason page is not started until
            // showInterstitialAd reports back.
            R.id.tv_uninstall_note_continue -> {
                // 使用通用方法显示广告并处理后续操作
                AdUtils.showInterstitialAd(this, AppConfigs.instance.interstitialAdConfig.uninstallNote) { adShown ->
                    // 无论广告是否显示成功，都继续执行后续操作
                    navigateToDetail(adShown)
                }
            }
            // Leaves for the sensitivity settings; finish keeps this warning out of the back
            // stack.
            R.id.tv_uninstall_note_adjust -> {
                startActivity(Intent(this, SettingSensitivityActivity::class.java))
                finish()
            }
        }
    }
    
    /**
     * 导航到详情页面
     * @param adShown 插屏广告是否已显示
     */
    private fun navigateToDetail(adShown: Boolean) {
        // 无论插屏广告是否显示成功，都跳转到详情页面
        if (!isFinishing) {
            // The isFinishing guard stops a late ad callback from opening the detail page after
            // this screen has already closed.
            startActivity(Intent(this, UninstallDetailActivity::class.java))
            finish()
        }
    }
}
