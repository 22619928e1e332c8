/*
 * Lets the user switch the flash on or off and choose one of three flash modes. It starts from the
 * stored isopen_flash (default true) and flash_code (default 1), and it preselects the mode whose
 * type matches the stored code. Both title buttons first show an interstitial, preloaded in
 * initData. After the ad the right button saves and closes, while the left one only closes.
 * Changes stay in memory until the save path writes them.
 */
package com.zenrilio.findphone.notouch.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import iaa.ad.manager.AdManager
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.model.FlashItem
import com.zenrilio.findphone.notouch.ui.adapter.FlashAdapter
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.MmkvUtils

class SettingFlashActivity : BaseActivty(), View.OnClickListener {

    private lateinit var flashList: RecyclerView
    private lateinit var flashSelectView: ImageView
    /**
     * Toggling only changes this field; nothing is persisted until the right title button's save
     * path runs.
     */
    private var flashEnabled = false
    private lateinit var adContainer: FrameLayout
    private var flashAdapter: FlashAdapter? = null
    private val screenName: String = "settingFlash"
    private var selectedFlashCode: Int? = null

    override fun getLayoutId(): Int = R.layout.activity_setting_flash

    override fun initViews(savedInstanceState: Bundle?) {
        tag = SettingFlashActivity::class.java.simpleName
        titleBar?.setTitle(R.string.flash, tag)
        titleBar?.showRightButton()
        flashList = findViewById(R.id.rv_setting_flash)
        flashSelectView = findViewById(R.id.iv_flash_select)
        adContainer = findViewById(R.id.ad_setting_flash_container)
    }

    override fun initData() {
        flashEnabled = MmkvUtils.getValue("isopen_flash", true)
        selectedFlashCode = MmkvUtils.getValue("flash_code", 1)
        updateFlashIcon()
        val flashItems = listOf(
            FlashItem(1, R.string.common_default),
            FlashItem(2, R.string.sos),
            FlashItem(3, R.string.disco)
        )
        // Copied to a local val so the null check smart-casts. Example: stored code 2 finds the
        // SOS item at index 1. Stored code 7 finds nothing, so the index stays null.
        val selectedCode = selectedFlashCode
        val selectedFlashItem = if (selectedCode != null) {
            flashItems.find { it.type == selectedCode }
        } else null
        val initialIndex = if (selectedFlashItem != null) {
            flashItems.indexOf(selectedFlashItem)
        } else null
        val layoutManager = LinearLayoutManager(this)
        flashAdapter = FlashAdapter(flashItems)
        flashList.layoutManager = layoutManager
        flashList.adapter = flashAdapter
        // Only a matched code overrides the adapter's own default selection.
        if (initialIndex != null && initialIndex in flashItems.indices) {
            flashAdapter?.selectedPosition = initialIndex
            // The adapter is already attached, so the list is redrawn to show the new selection.
            flashAdapter?.notifyDataSetChanged()
        }
        // Preloaded here so the ad can be ready when either title button is pressed.
        AdManager.preloadInterstitialAd(this, AppConfigs.interstitialAdConfig.settingFlash)

        if (AppConfigHelper.isNativeAd("settingFlash")) {
            val nativeAdConfig = AppConfigs.nativeAdConfig.settingFlash
            initNativeAd(nativeAdConfig, adContainer)
        } else {
            val bannerAdConfig = AppConfigs.bannerAdConfig.settingFlash
            initBannerAd(bannerAdConfig, adContainer)
        }
    }

    override fun initListeners() {
        flashSelectView.setOnClickListener(this)
    }

    fun updateFlashIcon() {
        if (flashEnabled) {
            flashSelectView.setImageResource(R.drawable.ic_common_select)
        } else {
            flashSelectView.setImageResource(R.drawable.ic_common_dis_select)
        }
    }

    override fun onTitleRightClick() {
        // The ad's success flag is passed on but not used, so saving happens whether or not the ad
        // showed.
        AdUtils.showInterstitialAd(this, AppConfigs.interstitialAdConfig.settingFlash) { success ->
            saveFlashAndFinish(success)
        }
    }

    override fun onTitleLeftClick() {
        AdUtils.showInterstitialAd(this, AppConfigs.interstitialAdConfig.settingFlash) { success ->
            finishActivity(success)
        }
    }

    override fun onClick(v: View?) {
        // Each tap is reported by the clicked view's id before being handled.
        v?.id?.let { EventReporter.reportResource(this, tag, it) }
        when (v?.id) {
            R.id.iv_flash_select -> {
                // The icon follows the in-memory state; storage is not touched here.
                flashEnabled = !flashEnabled
                updateFlashIcon()
            }
        }
    }

    private fun saveFlashAndFinish(success: Boolean) {
        applyAction(2)
    }

    private fun finishActivity(success: Boolean) {
        applyAction(1)
    }

    // 1 closes the screen, 2 saves the chosen flash mode and state
    private fun applyAction(action: Int) {
        when (action) {
            1 -> {
                finish()
            }

            2 -> {
                // The mode saved is the item at the adapter's selected position; for example,
                // position 2 saves code 3.
                val selectedItem = flashAdapter?.let { it.items?.get(it.selectedPosition) }
                if (selectedItem != null) {
                    MmkvUtils.putValue("flash_code", selectedItem.type)
                    // finish() does not end this method, so the enabled flag below is still
                    // written. If no item is found, the screen stays open but the flag is saved
                    // anyway.
                    finish()
                }
                MmkvUtils.putValue("isopen_flash", flashEnabled)
            }
        }
    }

    companion object
}
