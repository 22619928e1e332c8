/*
 * Shows and edits the vibration settings: an on/off toggle and a vibration pattern chosen from a
 * two-row list drawn by VibrationAdapter. initData reads "isopen_vibration" and "vibration_code"
 * from MmkvUtils and sets the toggle icon. It then builds the list and preselects the row whose
 * type matches the stored code. After that, the adapter's selectedPosition holds the user's
 * choice. The right title button shows an interstitial ad and then stores the chosen row's type
 * and the toggle, while the left button shows the same ad and closes without storing anything.
 */
package com.zenrilio.findphone.notouch.ui

import iaa.ad.manager.AdManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.model.VibrationItem
import com.zenrilio.findphone.notouch.ui.adapter.VibrationAdapter
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.MmkvUtils

//震动界面
class SettingVibrationActivity : BaseActivty(), View.OnClickListener {
    private lateinit var ivVibrationSelect: ImageView
    private lateinit var rvSettingVibration: RecyclerView
    /**
     * Working copy of the toggle, written back under "isopen_vibration" only on save.
     */
    private var vibrationOn = false // 开关状态：true-开，false-关

    /**
     * Stored pattern code; it is only used to find the starting row.
     */
    private var vibrationCode: Int? = null
    private lateinit var adSettingVibrationContainer: FrameLayout

    /**
     * Created in initData; on save the chosen pattern is read from its selectedPosition.
     */
    private var vibrationAdapter: VibrationAdapter? = null
    /**
     * Save path, which runs after the interstitial step; the success flag is not used to decide
     * what gets stored.
     */
    override fun onTitleRightClick() {
        AdUtils.showInterstitialAd(
            this@SettingVibrationActivity,
            AppConfigs.interstitialAdConfig.settingVibration
        ) { success -> saveAndExit(success) }
    }

    override fun onTitleLeftClick() {
        AdUtils.showInterstitialAd(this, AppConfigs.interstitialAdConfig.settingVibration) { success ->
            exitWithoutSaving(
                success
            )
        }
    }

    // 保存设置并退出
    private fun saveAndExit(success: Boolean) {
        finishWithAction(2)
    }

    // 不保存设置直接退出
    private fun exitWithoutSaving(success: Boolean) {
        finishWithAction(1)
    }

    /**
     * Type 2 stores the selected row's type and the toggle, type 1 only finishes, and other values
     * do nothing.
     */
    private fun finishWithAction(type: Int) {
        when (type) {
            2 -> {
                val selectedItem = vibrationAdapter?.let {
                    val selectedPosition = it.selectedPosition
                    // Looks up the row at the adapter's current selection, so a code is only
                    // stored when the adapter and its items are present.
                    it.items?.get(selectedPosition)
                }
                val code = selectedItem?.type
                if (code != null) {
                    // Stores the row's type, 1 or 2, not its list position.
                    MmkvUtils.putValue("vibration_code", code)
                    finish()
                }
                MmkvUtils.putValue("isopen_vibration", vibrationOn)
            }

            1 -> {
                finish()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_setting_vibration

    override fun initData() {
        vibrationOn = MmkvUtils.getValue("isopen_vibration", true)
        // A missing code defaults to 1, the heartbeat row.
        vibrationCode = MmkvUtils.getValue("vibration_code", 1)
        updateVibrationIcon()
        // Each type is the code stored under "vibration_code", and the row order gives the
        // positions: heartbeat is 0 and ticktock is 1.
        val items = listOf(
            VibrationItem(1, R.string.heartbeat),
            VibrationItem(2, R.string.ticktock),
        )
        // For example, a stored 2 matches ticktock, giving position 1, while a stored 7 matches
        // nothing, giving null, and the adapter then keeps its own starting selection.
        val vibrationItem = items.find { it.type == vibrationCode }
        val selectedPosition = vibrationItem?.let { items.indexOf(it) }

        val layoutManager = LinearLayoutManager(this)
        vibrationAdapter = VibrationAdapter(items)
        rvSettingVibration.layoutManager = layoutManager
        rvSettingVibration.adapter = vibrationAdapter

        // 设置默认选中的项 - 在设置适配器后
        if (selectedPosition != null && selectedPosition >= 0 && selectedPosition < items.size) {
            // The range check keeps the index inside the list. The adapter is already attached
            // here, so notifyDataSetChanged is needed for the rows to redraw with the new
            // selection.
            vibrationAdapter?.selectedPosition = selectedPosition
            vibrationAdapter?.notifyDataSetChanged()
        }
        // Preloads the interstitial that both title buttons show before leaving.
        AdManager.preloadInterstitialAd(this, AppConfigs.interstitialAdConfig.settingVibration)
        if (AppConfigHelper.isNativeAd("settingVibration")) {
            val nativeAdConfig = AppConfigs.nativeAdConfig.settingVibration
            initNativeAd(nativeAdConfig, adSettingVibrationContainer)
        } else {
            val bannerAdConfig = AppConfigs.bannerAdConfig.settingVibration
            initBannerAd(bannerAdConfig, adSettingVibrationContainer)
        }
    }

    // 初始化控件监听
    override fun initListeners() {
        ivVibrationSelect.setOnClickListener(this)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        tag = SettingVibrationActivity::class.java.simpleName
        titleBar?.setTitle(R.string.vibration, tag)
        titleBar?.showRightButton()
        rvSettingVibration = findViewById(R.id.rv_setting_vibration)
        ivVibrationSelect = findViewById(R.id.iv_vibration_select)
        adSettingVibrationContainer = findViewById(R.id.ad_setting_vibration_container)
    }

    /**
     * Picks the selected or unselected drawable from vibrationOn; call it after every change to
     * vibrationOn.
     */
    fun updateVibrationIcon() {
        if (vibrationOn) {
            ivVibrationSelect.setImageResource(R.drawable.ic_common_select)
        } else {
            ivVibrationSelect.setImageResource(R.drawable.ic_common_dis_select)
        }
    }

    // 处理点击事件
    override fun onClick(view: View?) {
        // Every click is reported with the view id before it is handled.
        view?.let { EventReporter.reportResource(this, tag, it.id) }
        when (view?.id) {
            R.id.iv_vibration_select -> {
                // Only the working copy changes; it is stored by finishWithAction(2).
                vibrationOn = !vibrationOn
                updateVibrationIcon()
            }
        }
    }

    companion object
}
