/*
 * Builds the settings tab, which holds a fixed list of setting rows, a sign-in grid and an ad
 * slot, and sends each row tap to a screen, dialog or share action. initViews binds the views into
 * lateinit fields, so it must run before initData, which fills both RecyclerViews and picks a
 * native or banner ad for the "setting" key. A row tap is reported through EventReporter first and
 * then dispatched on the row's string resource id. initListeners recreates the host activity
 * whenever a LanguageEvent arrives. The rating row reuses one RatingDialog across taps.
 */
package com.zenrilio.findphone.notouch.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.net.toUri
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseFragment
import com.zenrilio.findphone.notouch.model.LanguageEvent
import com.zenrilio.findphone.notouch.model.SettingItem
import com.zenrilio.findphone.notouch.ui.adapter.SettingAdapter
import com.zenrilio.findphone.notouch.ui.adapter.SignAdapter
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.AppUtils
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.RxBus
import com.zenrilio.findphone.notouch.util.SignInHelper
import com.zenrilio.findphone.notouch.util.StatusBarUtils
import com.zenrilio.findphone.notouch.widget.RatingDialog
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Setting list page.
 */
class SettingFragment : BaseFragment() {

    /**
     * These views and adapters are lateinit: the views are assigned in initViews and the adapters
     * in initData, and reading any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var settingList: RecyclerView
    private lateinit var signList: RecyclerView
    private lateinit var topTitle: TextView
    private lateinit var signLayout: LinearLayout
    private lateinit var adContainer: FrameLayout
    private lateinit var settingAdapter: SettingAdapter
    private lateinit var signAdapter: SignAdapter
    /**
     * Created on the first rating tap and kept, so later taps show the same dialog instance.
     */
    private var ratingDialog: RatingDialog? = null

    override fun getLayoutId(): Int = R.layout.fragment_setting


    override fun initData() {
        // The list order is the display order, and each name resource id is also the key the click
        // handler switches on, so two rows sharing a name id would run the same branch.
        val settingItems = listOf(
            SettingItem(
                iconRes = R.drawable.ic_settings_sound,
                name = R.string.sound_settings
            ),

            SettingItem(
                iconRes = R.drawable.ic_settings_flash,
                name = R.string.flash_light
            ),
            SettingItem(
                iconRes = R.drawable.ic_settings_vibration,
                name = R.string.vibration
            ),
            SettingItem(
                iconRes = R.drawable.ic_settings_sensitivity,
                name = R.string.sensitivity
            ),
            SettingItem(
                iconRes = R.drawable.ic_settings_language,
                name = R.string.language
            ),
            SettingItem(
                iconRes = R.drawable.ic_settings_rating,
                name = R.string.rating
            ),
            SettingItem(
                iconRes = R.drawable.ic_settings_service,
                name = R.string.terms_of_service
            ),
            SettingItem(
                iconRes = R.drawable.ic_settings_privacy,
                name = R.string.privacy_policy
            ),
            SettingItem(
                iconRes = R.drawable.ic_settings_share,
                name = R.string.share
            ),
            SettingItem(
                iconRes = R.drawable.ic_settings_about,
                name = R.string.about
            )
        )
        val linearLayoutManager = LinearLayoutManager(context)
        settingAdapter = SettingAdapter(
            data = settingItems,
            listener = object :SettingAdapter.OnSettingClickListener{
                override fun onSettingClick(item: SettingItem) {
                    context?.let {
                        // The row's string resource id is reported, not the displayed text, so the
                        // value stays the same whatever the app language.
                        EventReporter.reportResource(it, getPageName(), item.name)
                    }
                    // Every current name id has a branch here; a row added above without a
                    // matching branch would be reported but do nothing else.
                    when (item.name) {
                        R.string.sound_settings -> {
                            startActivity(Intent(activity, SettingSoundActivity::class.java))
                        }

                        R.string.flash_light -> {
                            startActivity(Intent(activity, SettingFlashActivity::class.java))
                        }

                        R.string.vibration -> {
                            startActivity(Intent(activity, SettingVibrationActivity::class.java))
                        }

                        R.string.sensitivity -> {
                            startActivity(Intent(activity, SettingSensitivityActivity::class.java))
                        }

                        R.string.language -> {
                            startActivity(Intent(activity, LanguageActivity::class.java))
                        }

                        R.string.rating -> {
                            showRatingDialog()
                        }

                        R.string.share -> {
                            AppUtils.shareApp(activity)
                        }

                        R.string.about -> {
                            startActivity(Intent(activity, AboutActivity::class.java))
                        }

                        // Both legal rows open BrowserWebActivity with a title and a URL passed as
                        // extras under extrs_title and extrs_url.
                        R.string.terms_of_service -> {
                            val intent = Intent(activity, BrowserWebActivity::class.java)
                            intent.putExtra("extrs_title", getString(R.string.terms_of_service))
                            intent.putExtra("extrs_url", "https://app.example/terms-of-service")
                            startActivity(intent)
                        }

                        R.string.privacy_policy -> {
                            val intent = Intent(activity, BrowserWebActivity::class.java)
                            intent.putExtra("extrs_title", getString(R.string.privacy_policy))
                            intent.putExtra("extrs_url", "https://app.example/privacy-policy")
                            startActivity(intent)
                        }
                    }
                }
            })
        settingList.layoutManager = linearLayoutManager
        settingList.adapter = settingAdapter

        // 初始化签到
        val gridLayoutManager = GridLayoutManager(context, 5)
        // The adapter receives a mutable copy of the built sign-in list.
        signAdapter = SignAdapter(SignInHelper.buildSignItems().toMutableList())
        // Sign items are laid out five per row, so seven items fill one row and two cells of the
        // next.
        signList.layoutManager = gridLayoutManager
        signList.adapter = signAdapter

        // 签到
        if (AppConfigs.isAlwaysShowSign && !SignInHelper.hasFinishedSignIn()) {
            // The section is made visible only when the config flag is on and sign-in is not
            // finished; otherwise its visibility stays as the layout sets it.
            signLayout.visibility = View.VISIBLE
        }

        // Ad setup is skipped when the fragment is no longer attached to an activity.
        if (!isAdded) {
            return
        }
        // 广告
        if(AppConfigHelper.isNativeAd("setting")) {
            // The "setting" key decides between a native ad and a banner, and both use the same
            // container.
            initNativeAd(AppConfigs.getNativeAdConfig().setting, adContainer)
        }else {
            initBannerAd(AppConfigs.getBannerAdConfig().setting, adContainer)
        }
        
    }

    override fun initListeners() {
        // The event payload is ignored; recreating the activity rebuilds the screen so its strings
        // load in the newly chosen language.
        val languageEventSub = RxBus.observeEvents(LanguageEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            activity?.recreate()
        }
        // The subscription is kept in disposables, so it can be released along with the page's
        // other subscriptions.
        disposables.add(languageEventSub)
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        setPageName(SettingFragment::class.java.simpleName)
        // The title's top margin is then set to the status bar height so the text sits below the
        // status bar.
        topTitle = view.findViewById(R.id.tv_setting_top)
        (topTitle.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            StatusBarUtils.getStatusBarHeight(activity)
        signList = view.findViewById(R.id.rl_sign)
        signLayout = view.findViewById(R.id.ll_sign)
        settingList = view.findViewById(R.id.rv_setting)
        adContainer = view.findViewById(R.id.ad_setting_container)
    }

    private fun showRatingDialog() {
        if (ratingDialog == null) {
            ratingDialog = RatingDialog()
        }
        // The callback is set again on every show, so the dialog always calls back into the
        // current fragment instance.
        ratingDialog?.setCallback(object : RatingDialog.RatingListener {
            override fun onConfirm() {
                // Confirming and submitting both store rating_never as true in MMKV.
                MmkvUtils.putValue("rating_never", true)
                try {
                    activity?.let {
                        // The market: link is tried first. If no app resolves it, the Play Store
                        // web page for the same package opens instead.
                        val marketIntent = Intent(Intent.ACTION_VIEW, "market://details?id=${it.packageName}".toUri())
                        if (marketIntent.resolveActivity(it.packageManager) != null) {
                            startActivity(marketIntent)
                        } else {
                            val webIntent = Intent(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=${it.packageName}".toUri())
                            startActivity(webIntent)
                        }
                    }
                } catch (e: ActivityNotFoundException) {
                    // Starting the market intent can still throw ActivityNotFoundException, and in
                    // that case the web page is opened as the fallback.
                    val webIntent = Intent(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=${activity?.packageName}".toUri())
                    startActivity(webIntent)
                }
            }
            override fun onSubmit(rating: Int, feedback: String) {
                MmkvUtils.putValue("rating_never", true)
                // The rating and feedback text go to EventReporter, and no store page opens on
                // this path.
                EventReporter.submitFeedback(rating, feedback)
            }
            // Cancelling stores nothing, so rating_never keeps whatever value it had.
            override fun onCancel() {
            }
        })
        // The dialog is shown through the parent fragment manager, which hosts this fragment.
        ratingDialog?.showDialog(parentFragmentManager)
    }

}
