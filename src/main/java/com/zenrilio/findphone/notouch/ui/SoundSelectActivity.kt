/*
 * Shows the selectable sounds in a three-column grid and sends each tap to SoundChooseActivity in
 * one of three ways: directly, after an interstitial, or after a rewarded ad. It also lets the
 * user import their own audio file. initData builds the ad slot and the adapter, while onResume
 * and the picker result reload the list from VoiceItem so the highlighted tile follows the stored
 * selection. pendingCode carries the tapped code across an ad: it is set before the ad shows and
 * consumed by openChooseScreen once the ad closes. An imported file is copied into app storage,
 * and its path and the "custom" selection are written to MmkvUtils before the list is rebuilt.
 */
package com.zenrilio.findphone.notouch.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.model.IaaRewardedAd as RewardedAd
import listener.AdListener2
import iaa.ad.manager.AdManager
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.ui.adapter.SoundSelectAdapter
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.AppUtils
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.RatingStore
import com.zenrilio.findphone.notouch.util.SignInHelper
import com.zenrilio.findphone.notouch.util.VoiceItem
import com.zenrilio.findphone.notouch.widget.RewardDialog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SoundSelectActivity : BaseActivty() {
    private lateinit var rvSoundSelect: RecyclerView
    private lateinit var adContainer: FrameLayout
    private var soundAdapter: SoundSelectAdapter? = null
    /**
     * Read once in initData to place the first highlight; later refreshes use
     * VoiceItem.getSelectedVoice instead.
     */
    private var selectedCode: String? = null
    private var rewardDialog: RewardDialog? = null
    /**
     * Code waiting to be opened once an ad finishes; openChooseScreen clears it after starting the
     * screen.
     */
    private var pendingCode: String? = null
    private val screenKey = "soundSelect"

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private val pickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val uri = result.data?.data
            if (uri != null && copyUriToCustomSound(uri)) {
                // This is the same fixed file that copyUriToCustomSound writes, so the stored path
                // always points at the latest import.
                val path = "${filesDir.absolutePath}${File.separator}custom/sound.mp3"
                MmkvUtils.putValue("voice_custom", path)
                MmkvUtils.putValue("sound_select", "custom")
                pendingCode = "custom"

                val items = VoiceItem.getVoiceList()
                soundAdapter?.setItems(items)
                // indexOf yields -1 when the custom entry is not in the list, and takeIf turns
                // that into null, which leaves the selection unchanged.
                val index = items.indexOf(VoiceItem.findByCode(pendingCode)).takeIf { it >= 0 }
                if (index != null && index < items.size) {
                    soundAdapter?.setSelectedPosition(index)
                    soundAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_sound_select

    override fun initViews(savedInstanceState: Bundle?) {
        tag = SoundSelectActivity::class.java.simpleName
        titleBar?.setTitle(R.string.sound, tag)
        rvSoundSelect = findViewById(R.id.rv_sound_select)
        adContainer = findViewById(R.id.ad_sound_select_container)
    }

    override fun initData() {
        val current = VoiceItem.getSelectedVoice()
        selectedCode = current?.code
        val items = VoiceItem.getVoiceList()
        // Null when no listed item has the stored code, for example when nothing has been selected
        // yet.
        val selectedIndex = items.firstOrNull { it.code == selectedCode }?.let { items.indexOf(it) }

        // Initialize ads
        if (AppConfigHelper.isNativeAd(screenKey)) {
            initNativeAd(AppConfigs.nativeAdConfig.soundSelect, adContainer)
        } else {
            initBannerAd(AppConfigs.bannerAdConfig.soundSelect, adContainer)
        }
        // Preloading both ad types here gives them a chance to be ready by the time a tile is
        // tapped.
        AdManager.preloadInterstitialAd(this, AppConfigs.interstitialAdConfig.soundSelect)
        val rewardId = AppConfigs.rewardAdConfig.homeIcon
        AdManager.preloadRewardedAd(this, rewardId)

        soundAdapter = SoundSelectAdapter(items, this, nativeAdViews, bannerAdViews, object : SoundSelectAdapter.SoundSelectListener {
            override fun onSoundSelected(vo: VoiceItem) {
                EventReporter.reportEvent(tag, "sound_select_${vo.code}")

                // The "add" tile only opens the file picker, so it skips the counters and the
                // unlock checks below.
                if (vo.code == "add") {
                    pickCustomSound()
                    return
                }

                // The key is prefixed with AppUtils.formatDate of the current time, so a separate
                // count is kept per formatted value. For example, the third tap under one value
                // stores 3.
                var count = MmkvUtils.getValue(AppUtils.formatDate(System.currentTimeMillis()) + "sound_count", 0)
                MmkvUtils.putValue(AppUtils.formatDate(System.currentTimeMillis()) + "sound_count", count + 1)
                RatingStore.setShakeCount(RatingStore.getShakeCount() + 1)

                // For unlockType 1, the code is parked in pendingCode and the choose screen opens
                // from the interstitial callback, unless the activity is finishing by then.
                if (vo.unlockType == 1) {
                    // Show an interstitial before opening the sound
                    pendingCode = vo.code
                    val adId = AppConfigs.interstitialAdConfig.soundSelect
                    AdUtils.showInterstitialAd(this@SoundSelectActivity, adId) {
                        if (!isFinishing) openChooseScreen()
                    }
                } else if (vo.unlockType == 2 && !SignInHelper.hasFinishedSignIn()) {
                    // Locked sound
                    val rewardedId = AppConfigs.rewardAdConfig.homeIcon
                    // The rewarded path runs only when AdUtils allows another rewarded ad.
                    // Otherwise the tap falls through to the direct open at the end, as does
                    // unlockType 2 once sign-in is finished.
                    if (AdUtils.canShowAd(rewardedId, AdUtils.getRewardedPrefix())) {
                        val rewardedAd = AdManager.getReadyRewardedAd(this@SoundSelectActivity, rewardedId)
                        // When the reward popup is turned off and an ad is ready, the dialog is
                        // skipped and the ad plays at once.
                        if (!AppConfigs.soundConfig.is_reward_pop_show && rewardedAd != null) {
                            playOrRewardSound(rewardedAd, vo)
                            return
                        }
                        // One dialog instance is reused across taps, but its callback is replaced
                        // each time, so confirming always uses the latest tapped item and ad
                        // lookup.
                        if (rewardDialog == null) rewardDialog = RewardDialog()
                        // Resets the highlight to the stored selection before the dialog covers
                        // the grid.
                        refreshSelection()
                        rewardDialog?.setCallback(object : RewardDialog.RewardListener {
                            override fun onConfirm() {
                                playOrRewardSound(rewardedAd, vo)
                            }
                        })
                        rewardDialog?.showDialog(supportFragmentManager)
                        return
                    }
                }
                // This is the direct path for every case that did not return above.
                val intent = Intent(this@SoundSelectActivity, SoundChooseActivity::class.java)
                intent.putExtra("select_code", vo.code)
                startActivity(intent)
            }
        })

        // Every position spans 1 of the 3 columns, so each tile takes exactly one cell.
        val layoutManager = GridLayoutManager(this, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = 1
            }
        }

        rvSoundSelect.layoutManager = layoutManager
        rvSoundSelect.adapter = soundAdapter

        // Set initial selection
        if (selectedIndex != null && selectedIndex >= 0 && selectedIndex < items.size) {
            soundAdapter?.setSelectedPosition(selectedIndex)
            soundAdapter?.notifyDataSetChanged()
        }
    }

    override fun initListeners() {
        // Listeners handled in initData via adapter
    }

    /**
     * Replaces the adapter items with a fresh list. Only when the stored item is found at a valid
     * index does it move the highlight and redraw.
     */
    fun refreshSelection() {
        val items = VoiceItem.getVoiceList()
        val selectedItem = VoiceItem.getSelectedVoice()
        val selectedIndex = if (selectedItem != null) items.indexOf(selectedItem) else null
        soundAdapter?.setItems(items)
        if (selectedIndex != null && selectedIndex >= 0 && selectedIndex < items.size) {
            soundAdapter?.setSelectedPosition(selectedIndex)
            soundAdapter?.notifyDataSetChanged()
        }
    }

    private fun pickCustomSound() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "audio/*"
        }
        pickerLauncher.launch(intent)
    }

    /**
     * Always writes to the same custom/sound.mp3, so a new import overwrites the previous one.
     * Parent folders are created only when the file does not exist yet. Only an IOException turns
     * into false; other exceptions propagate.
     */
    fun copyUriToCustomSound(uri: Uri?): Boolean = if (uri == null) false else try {
        contentResolver.openInputStream(uri).use { input ->
            val outFile = File(filesDir.absolutePath + File.separator + "custom/sound.mp3")
            if (!outFile.exists()) {
                outFile.parentFile?.mkdirs()
            }
            FileOutputStream(outFile).use { output ->
                input?.copyTo(output)
            }
        }
        true
    } catch (e: IOException) {
        e.printStackTrace()
        false
    }

    /**
     * Closes the reward dialog first. With no ready ad it opens the choose screen immediately;
     * otherwise the choose screen opens when the ad is dismissed.
     */
    private fun playOrRewardSound(rewardedAd: RewardedAd?, vo: VoiceItem) {
        rewardDialog?.dismiss()
        if (rewardedAd == null) {
            val intent = Intent(this, SoundChooseActivity::class.java)
            intent.putExtra("select_code", vo.code)
            startActivity(intent)
            return
        }

        pendingCode = vo.code
        rewardedAd.show(this)
        rewardedAd.setAdListener(object : AdListener2() {
            override fun onAdShown() {
                // The shown flag in AdUtils stays true from onAdShown until dismissal.
                AdUtils.setAdShown(true)
            }

            override fun onAdDismissed() {
                AdUtils.setAdShown(false)
                if (!isFinishing) openChooseScreen()
            }
        })
    }

    private fun openChooseScreen() {
        // Clearing the code after the start means a repeated callback opens nothing.
        if (!TextUtils.isEmpty(pendingCode)) {
            val intent = Intent(this, SoundChooseActivity::class.java)
            intent.putExtra("select_code", pendingCode)
            startActivity(intent)
            pendingCode = null
        }
    }

    override fun onBackPressed() {
        // Reports RESULT_OK to whichever screen started this one for a result.
        setResult(RESULT_OK)
        finish()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes the highlight match the stored selection after returning
        // from another screen.
        refreshSelection()
    }

    companion object
}
