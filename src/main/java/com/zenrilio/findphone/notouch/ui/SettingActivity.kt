/*
 * Shows the settings screen as a fixed list of nine entries and routes each tap by the entry's
 * string resource id. Most entries open another screen. Terms and privacy open BrowserWebActivity
 * with a title and address. Rating opens a reusable dialog, and share goes to AppUtils. Every tap
 * is first reported to EventReporter. The ad slot is filled with either a native or a banner ad,
 * depending on the "setting" placement config. A LanguageEvent on RxBus rebuilds the screen.
 * initData uses the views found in initViews, so initViews must have run first.
 */
package com.zenrilio.findphone.notouch.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.model.LanguageEvent
import com.zenrilio.findphone.notouch.model.SettingItem
import com.zenrilio.findphone.notouch.ui.adapter.SettingAdapter
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.AppUtils
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.RxBus
import com.zenrilio.findphone.notouch.widget.RatingDialog

class SettingActivity : BaseActivty() {

    private lateinit var settingList: RecyclerView
    private lateinit var settingAdapter: SettingAdapter
    /**
     * Created on the first rating tap and reused for later ones; null until then.
     */
    private var ratingDialog: RatingDialog? = null
    private lateinit var adContainer: FrameLayout

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initViews(savedInstanceState: Bundle?) {
        tag = SettingActivity::class.java.simpleName
        titleBar?.setTitle(R.string.settings, tag)
        settingList = findViewById(R.id.rv_setting)
        adContainer = findViewById(R.id.ad_setting_container)
    }

    override fun initData() {
        // List order is display order, and each item's name id doubles as its label and as the key
        // the click handler switches on.
        val settingItems = listOf(
            SettingItem(R.drawable.ic_settings_sound, R.string.sound_settings),
            SettingItem(R.drawable.ic_settings_flash, R.string.flash_light),
            SettingItem(R.drawable.ic_settings_vibration, R.string.vibration),
            SettingItem(R.drawable.ic_settings_language, R.string.language),
            SettingItem(R.drawable.ic_settings_rating, R.string.rating),
            SettingItem(R.drawable.ic_settings_service, R.string.terms_of_service),
            SettingItem(R.drawable.ic_settings_privacy, R.string.privacy_policy),
            SettingItem(R.drawable.ic_settings_share, R.string.share),
            SettingItem(R.drawable.ic_settings_about, R.string.about)
        )
        val layoutManager = LinearLayoutManager(this)
        settingAdapter = SettingAdapter(settingItems, object : SettingAdapter.OnSettingClickListener {
            override fun onSettingClick(item: SettingItem) {
                // The report goes out before dispatch, so every tap is logged with the item's name
                // id even if no branch matched it.
                EventReporter.reportResource(this@SettingActivity, tag, item.name)
                // A name id with no branch here does nothing beyond the report above.
                when (item.name) {
                    R.string.sound_settings -> {
                        val intent = Intent(this@SettingActivity, SettingSoundActivity::class.java)
                        startActivity(intent)
                    }
                    R.string.flash_light -> {
                        val intent = Intent(this@SettingActivity, SettingFlashActivity::class.java)
                        startActivity(intent)
                    }
                    R.string.vibration -> {
                        val intent = Intent(this@SettingActivity, SettingVibrationActivity::class.java)
                        startActivity(intent)
                    }

                    R.string.language -> {
                        val intent = Intent(this@SettingActivity, LanguageActivity::class.java)
                        startActivity(intent)
                    }

                    // Rating stays on this screen and shows the dialog over it instead of starting
                    // an activity.
                    R.string.rating -> showRatingDialog()
                    R.string.share -> AppUtils.shareApp(this@SettingActivity)
                    R.string.about -> {
                        val intent = Intent(this@SettingActivity, AboutActivity::class.java)
                        startActivity(intent)
                    }

                    R.string.terms_of_service -> {
                        // Title and address travel as extras under these exact key names, which
                        // the privacy branch below repeats.
                        val intent = Intent(this@SettingActivity, BrowserWebActivity::class.java)
                        intent.putExtra("extrs_title", getString(R.string.terms_of_service))
                        intent.putExtra("extrs_url", "https://docs.example/terms-of-service")
                        startActivity(intent)
                    }

                    R.string.privacy_policy -> {
                        val intent = Intent(this@SettingActivity, BrowserWebActivity::class.java)
                        intent.putExtra("extrs_title", getString(R.string.privacy_policy))
                        intent.putExtra("extrs_url", "https://docs.example/privacy-policy")
                        startActivity(intent)
                    }
                }
            }
        })

        settingList.layoutManager = layoutManager
        settingList.adapter = settingAdapter
        // Both ad kinds go into the same container; the "setting" placement key decides which one
        // loads.
        if (AppConfigHelper.isNativeAd("setting")) {
            val nativeAdConfig = AppConfigs.nativeAdConfig.setting
            initNativeAd(nativeAdConfig, adContainer)
        } else {
            val bannerAdConfig = AppConfigs.bannerAdConfig.setting
            initBannerAd(bannerAdConfig, adContainer)
        }
    }

    override fun initListeners() {
        // Rebuilding the activity on a language change reloads every string, including the list
        // labels. The subscription is kept in disposables alongside the base class's others.
        disposables.add(
            RxBus.observeEvents(LanguageEvent::class.java)
                .subscribe { recreate() },
        )
    }

    fun showRatingDialog() {
        if (ratingDialog == null) {
            ratingDialog = RatingDialog()
        }

        // The callback is set again on every call, so a reused dialog still reports to this
        // activity.
        ratingDialog?.setCallback(object : RatingDialog.RatingListener {
            override fun onConfirm() {
                // The flag is written before leaving for the store, so it is set even if no store
                // page opens.
                MmkvUtils.putValue("rating_never", true)
                try {
                    // The market scheme is tried first. If nothing resolves it, the web store
                    // address is used. The catch covers a resolved app that still fails to start.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                        startActivity(webIntent)
                    }
                } catch (e: ActivityNotFoundException) {
                    val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    startActivity(webIntent)
                }
            }

            // Cancelling leaves rating_never untouched.
            override fun onCancel() {
            }

            override fun onSubmit(rating: Int, feedback: String) {
                // Submitting feedback sets the same flag as confirming, then sends the rating and
                // text.
                MmkvUtils.putValue("rating_never", true)
                EventReporter.submitFeedback(rating, feedback)
            }
        })
        ratingDialog?.showDialog(supportFragmentManager)
    }
}
