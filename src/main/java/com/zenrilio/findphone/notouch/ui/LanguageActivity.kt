/*
 * Lists the supported languages, lets the user pick one and, when the title bar's right button is
 * pressed, stores and applies that choice, then finishes with RESULT_OK. The flag
 * "is_first_language" (default true) puts the screen into a first-run mode. In that mode no row is
 * preselected, the left button drawable is cleared, back is ignored, and a separate native ad
 * config plus a follow-up preload are used. initData relies on the views that initViews finds, so
 * initViews must run first.
 */
package com.zenrilio.findphone.notouch.ui

import iaa.ad.manager.AdManager
import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.model.LanguageEvent
import com.zenrilio.findphone.notouch.ui.adapter.LanguageAdapter
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.LanguageSwitcher
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.RxBus
import com.zenrilio.findphone.notouch.util.SupportedLanguage

class LanguageActivity : BaseActivty() {
    companion object {
        /**
         * Preloads the languageFirstPreload native ad only in first-run mode; initData passes this
         * as the native ad callback.
         */
        private fun loadFirstPreloadAd(isFirstLanguage: Boolean, activity: LanguageActivity) {
            if (isFirstLanguage) {
                AdManager.preloadNativeAd(
                    activity,
                    AppConfigs.nativeAdConfig.languageFirstPreload,
                )
            }
        }
    }

    private lateinit var rvLanguage: RecyclerView

    private var languageAdapter: LanguageAdapter? = null
    private var languageCode: String? = null

    private lateinit var adLanguageContainer: FrameLayout

    override fun getLayoutId(): Int {
        return R.layout.activity_language
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val isFirstLanguage = MmkvUtils.getValue("is_first_language", true)
        tag = if (isFirstLanguage) {
            "LanguageActivity_First"
        } else {
            "LanguageActivity_NotFirst"
        }
        titleBar?.setTitle(
            R.string.language,
            tag
        )
        rvLanguage = findViewById(R.id.rv_language)
        adLanguageContainer = findViewById(R.id.ad_language_container)
    }

    override fun initListeners() {

    }

    override fun initData() {
        languageCode = SupportedLanguage.loadSavedLanguage().code
        val languages = SupportedLanguage.orderedLanguages().toMutableList()

        // Index of the saved language in the ordered list, or null when no entry has that code; a
        // saved code at position 3 gives 3.
        var selectedIndex: Int? = languages.find { it.code == languageCode }
            ?.let(languages::indexOf)

        languageAdapter = LanguageAdapter(languages, object :
            LanguageAdapter.OnLanguageSelectedListener {
            override fun onLanguageSelected(position: Int) {
                // A value of 0 shows the default right button and any other value shows the custom
                // one; initData makes the same choice at start outside first-run mode.
                if (AppConfigHelper.getLanguageButton() == 0) {
                    titleBar?.showDefaultRightButton()
                } else {
                    titleBar?.showCustomRightButton()
                }
            }
        })

        val layoutManager = LinearLayoutManager(this@LanguageActivity)
        rvLanguage.layoutManager = layoutManager
        rvLanguage.adapter = languageAdapter

        var nativeAdConfig = AppConfigs.nativeAdConfig.language
        val isFirstLanguage = MmkvUtils.getValue("is_first_language", true)
        if (isFirstLanguage) {
            // -1 fails the range check below, so in first-run mode no row starts selected and the
            // right button is shown only from the selection callback.
            selectedIndex = -1
            titleBar?.setLeftBtnDrawable(0)
            nativeAdConfig = AppConfigs.nativeAdConfig.languageFirst
        } else {
            if (AppConfigHelper.getLanguageButton() == 0) {
                titleBar?.showDefaultRightButton()
            } else {
                titleBar?.showCustomRightButton()
            }
        }

        // Preselects only an index inside the list; null (no match) and -1 (first run) are
        // skipped.
        if (selectedIndex != null && selectedIndex in 0..<languages.size) {
            languageAdapter?.selectedPosition = selectedIndex
            languageAdapter?.notifyDataSetChanged()
        }

        // Native Ad
        if (AppConfigHelper.isNativeAd("language")) {
            initNativeAd(nativeAdConfig, adLanguageContainer) {
                loadFirstPreloadAd(isFirstLanguage, this)
            }
        } else {
            val language = AppConfigs.bannerAdConfig.language
            initBannerAd(language, adLanguageContainer)
        }
    }

    override fun onTitleRightClick() {
        // Nothing happens when the adapter or its selection is null; getOrNull also returns null
        // for an index outside items, such as -1.
        val selectedPosition = languageAdapter?.selectedPosition ?: return
        val selectedLanguage: SupportedLanguage? = languageAdapter?.items?.getOrNull(selectedPosition)
        // The LanguageEvent is posted first, then the code is saved under language_code and
        // applied before the screen closes with RESULT_OK.
        selectedLanguage?.code?.let { newLangCode ->
            RxBus.post(LanguageEvent())
            MmkvUtils.putValue("language_code", newLangCode)
            LanguageSwitcher.setLanguage(this@LanguageActivity, newLangCode)
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        val isFirstLanguage = MmkvUtils.getValue("is_first_language", true)
        // In first-run mode back is swallowed, so the user can leave only by choosing a language
        // and pressing the right button.
        if(isFirstLanguage){
            return
        }
        setResult(RESULT_OK)
        finish()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
