/*
 * Lets the user pick an alert sound from a horizontal list, switch sound, flash and vibration on
 * or off, set volume and sensitivity with sliders, preview the chosen sound and import an audio
 * file as a custom sound. The views bound in initViews must exist before initData, initListeners
 * and onResume use them. Choices are held in fields such as selectedCode and the three enabled
 * flags until the title bar's right action writes them all through MmkvUtils; the left action
 * closes without saving. Items with adType 2 can require a rewarded ad first, with pendingItem
 * holding the item until the ad or dialog flow applies it.
 */
package com.zenrilio.findphone.notouch.ui

import app.ads.model.IaaRewardedAd as RewardedAd
import listener.AdListener2
import iaa.ad.manager.AdManager
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.model.SoundEvent
import com.zenrilio.findphone.notouch.ui.adapter.SoundChooseAdapter
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.RxBus
import com.zenrilio.findphone.notouch.util.SignInHelper
import com.zenrilio.findphone.notouch.util.SoundPlayer
import com.zenrilio.findphone.notouch.util.VoiceItem
import com.zenrilio.findphone.notouch.widget.RewardDialog
import com.google.android.material.slider.Slider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SoundChooseActivity : BaseActivty(), View.OnClickListener {

    companion object

    private lateinit var soundList: RecyclerView
    private var adapter: SoundChooseAdapter? = null
    private lateinit var settingIcon: ImageView
    private lateinit var flashSettingIcon: ImageView
    private lateinit var vibrationSettingIcon: ImageView
    private lateinit var soundSelectIcon: ImageView
    private lateinit var flashSelectIcon: ImageView
    private lateinit var vibrationSelectIcon: ImageView
    private lateinit var soundIcon: ImageView
    private lateinit var playIcon: ImageView
    /**
     * Edited only in memory by the select icons and written out only by action 5, but
     * refreshSettingsUi reloads all three from storage on every onResume, so stored values replace
     * unsaved toggles whenever the screen resumes.
     */
    private var soundEnabled = false
    private var flashEnabled = false
    private var vibrationEnabled = false
    /**
     * True while the play icon shows the stop image; flipped by the play button and reset to false
     * by stopPreview.
     */
    private var playing = false
    /**
     * Code of the chosen VoiceItem: "custom" after a file import, and null when the launching
     * intent carries no "select_code" extra.
     */
    private var selectedCode: String? = ""
    private lateinit var soundSelectText: TextView
    private lateinit var flashSelectText: TextView
    private lateinit var vibrationSelectText: TextView
    private lateinit var sensitivityText: TextView
    private lateinit var sensitivitySlider: Slider
    private lateinit var soundVolumeSlider: Slider
    private lateinit var adContainer: FrameLayout
    /**
     * Ringing-time label built once in initData and combined with the volume percent wherever
     * soundSelectText is rewritten.
     */
    private var ringTimeText = ""
    /**
     * Created on first use and then reused; its callback is replaced each time a gated item is
     * tapped, so it always confirms the latest item.
     */
    private var rewardDialog: RewardDialog? = null
    /**
     * Item waiting for action 6 to apply it; action 6 clears it afterwards even when it was
     * already null.
     */
    private var pendingItem: VoiceItem? = null

    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the activity result API requires.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        onFilePicked(result)
    }

    /**
     * Ignores a cancelled pick or a result without a Uri, and changes nothing if the copy fails.
     * On success the file sits at a fixed path in app storage, replacing any earlier custom sound,
     * and that path is stored under "voice_custom" before the custom entry is selected.
     */
    private fun onFilePicked(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return

        val uri: Uri? = result.data?.data
        if (uri == null) return

        val success = copyUriToFile(uri)
        if (success) {
            val path = filesDir.absolutePath + File.separator + "custom/sound.mp3"
            MmkvUtils.putValue("voice_custom", path)

            selectedCode = "custom"
            // The list is fetched again and given to the adapter before the index lookup, so the
            // index refers to the same list the adapter shows.
            val allItems = VoiceItem.getVoiceList()
            adapter?.setItems(allItems)

            val selectedItem = VoiceItem.findByCode(selectedCode)
            val selectedIndex = selectedItem?.let { allItems.indexOf(it) }

            // indexOf gives -1 when the item is not in the list; the range check skips that case
            // instead of passing it to the adapter.
            if (selectedIndex != null) {
                if (selectedIndex >= 0 && selectedIndex < allItems.size) {
                    adapter?.setSelectedIndex(selectedIndex)
                    adapter?.notifyDataSetChanged()
                }
            }
            soundIcon.setImageResource(R.drawable.ic_sound_custom)
        }
    }

    // 1-3 open the setting screens, 4 closes, 5 saves and closes,
    // 6 applies the pending sound, 7 opens the sensitivity settings
    private fun handleAction(action: Int) {
        when (action) {
            1 -> startActivity(Intent(this, SettingSoundActivity::class.java))
            2 -> startActivity(Intent(this, SettingFlashActivity::class.java))
            3 -> startActivity(Intent(this, SettingVibrationActivity::class.java))
            4 -> finish()
            5 -> {
                MmkvUtils.putValue("isopen_sound", soundEnabled)
                MmkvUtils.putValue("isopen_flash", flashEnabled)
                MmkvUtils.putValue("isopen_vibration", vibrationEnabled)
                MmkvUtils.putValue("sound_select", selectedCode)
                MmkvUtils.putValue("sound_sensitivity", sensitivitySlider.value)
                MmkvUtils.putValue("sound_volume", soundVolumeSlider.value)
                finish()
            }
            6 -> {
                val item = pendingItem
                if (item != null) {
                    selectedCode = item.code
                    soundIcon.setImageResource(item.iconRes)
                    titleBar?.setTitle(item.title, tag)
                    adapter?.setSelectedItem(item)
                }
                pendingItem = null
            }
            7 -> startActivity(Intent(this, SettingSensitivityActivity::class.java))
        }
    }

    private fun refreshSettingsUi() {
        // Shows the stored volume, flash, vibration and sensitivity settings, and the switches,
        // which the setting screens opened from here also save.
        soundEnabled = MmkvUtils.getValue("isopen_sound", true)
        flashEnabled = MmkvUtils.getValue("isopen_flash", true)
        vibrationEnabled = MmkvUtils.getValue("isopen_vibration", true)
        refreshSwitchIcons()
        // Clamped to 0..100 before use, for example a stored 120 shows "100%" and sets the slider
        // to 100, and -5 becomes 0.
        var volume = MmkvUtils.getValue("sound_volume", AppConfigs.sliderVolume)
        if (volume < 0f) {
            volume = 0f
        } else if (volume > 100f) {
            volume = 100f
        }
        val volumeText = volume.toInt().toString() + "%"
        soundSelectText.text = String.format(getString(R.string.duration_volue), ringTimeText, volumeText)
        soundVolumeSlider.value = volume

        // Code 2 shows SOS and 3 shows disco; 1, the default, and any other value show the default
        // label.
        val flashCode = MmkvUtils.getValue("flash_code", 1)
        var flashText = getString(R.string.common_default)
        when (flashCode) {
            2 -> flashText = getString(R.string.sos)
            3 -> flashText = getString(R.string.disco)
        }
        flashSelectText.text = getString(R.string.mode) + flashText

        // Only code 2 shows ticktock; every other value, including the default 1, shows heartbeat.
        val vibCode = MmkvUtils.getValue("vibration_code", 1)
        var vibText = getString(R.string.heartbeat)
        if (vibCode == 2) vibText = getString(R.string.ticktock)
        vibrationSelectText.text = getString(R.string.mode) + vibText

        // Truncated to an integer before both the label and the slider, so a stored 37.8 is shown
        // and set as 37.
        val sensitivity = MmkvUtils.getValue("sound_sensitivity", AppConfigs.sliderSensitivity).toInt()
        sensitivityText.text = getString(R.string.sound_sensitivity) + ":" + sensitivity
        sensitivitySlider.value = sensitivity.toFloat()
    }

    /**
     * Asks for any audio type through ACTION_GET_CONTENT; the result reaches onFilePicked via
     * resultLauncher.
     */
    private fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "audio/*"
        resultLauncher.launch(intent)
    }

    /**
     * Without a ready ad the item is applied at once through action 6. With an ad, selectedCode
     * changes immediately, while the icon, title and adapter selection are applied by action 6
     * only after the ad is dismissed.
     */
    private fun chooseItemWithAd(rewardedAd: RewardedAd?, item: VoiceItem) {
        rewardDialog?.dismiss()
        if (rewardedAd == null) {
            pendingItem = item
            handleAction(6)
        } else {
            selectedCode = item.code
            pendingItem = item
            rewardedAd.show(this)
            rewardedAd.addListener(object : AdListener2() {
                override fun onAdShown() {
                    AdUtils.setAdShown(true)
                }

                override fun onAdDismissed() {
                    AdUtils.setAdShown(false)
                    // Skips applying the item when the activity is already finishing, so views of
                    // a closing screen are not updated.
                    if (!this@SoundChooseActivity.isFinishing) {
                        handleAction(6)
                    }
                }
            })
        }
    }

    /**
     * Shared by the play toggle, item selection, SoundEvent and onPause to reset both the flag and
     * the icon together with the player.
     */
    private fun stopPreview() {
        playing = false
        playIcon.setImageResource(R.drawable.ic_sound_play)
        SoundPlayer.getInstance().stop()
    }

    override fun initData() {
        val allItems = VoiceItem.getVoiceList()
        // getStringExtra returns null when the extra is missing; findByCode then receives null.
        selectedCode = intent.getStringExtra("select_code")
        val selectedItem = VoiceItem.findByCode(selectedCode)
        val selectedIndex = selectedItem?.let { allItems.indexOf(it) }
        // Stored value 1 to 4 maps to 10, 20, 30 and 60 seconds; the default is 1, and any other
        // value keeps the "never" label.
        val ringTime = MmkvUtils.getValue("sound_ring_time", 1)
        ringTimeText = getString(R.string.ringing_time_never)
        when (ringTime) {
            1 -> ringTimeText = getString(R.string.ringing_time10s)
            2 -> ringTimeText = getString(R.string.ringing_time20s)
            3 -> ringTimeText = getString(R.string.ringing_time30s)
            4 -> ringTimeText = getString(R.string.ringing_time60s)
        }
        // Reverses the horizontal list in right-to-left layouts so it starts from the right edge.
        val isReversed = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, isReversed)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        adapter = SoundChooseAdapter(allItems, object : SoundChooseAdapter.ItemSelectListener {
            override fun onItemSelected(item: VoiceItem) {
                EventReporter.reportEvent(tag, item.code)
                // The "add" entry opens the file picker instead of selecting a sound; the
                // selection happens later in onFilePicked.
                if (item.code == "add") {
                    openFilePicker()
                } else if (item.adType == 2 && !SignInHelper.hasFinishedSignIn() &&
                    AdUtils.canShowAd(AppConfigs.rewardAdConfig.homeIcon, AdUtils.getRewardedPrefix())
                ) {
                    val rewardedAd = AdManager.getReadyRewardedAd(
                        this@SoundChooseActivity,
                        AppConfigs.rewardAdConfig.homeIcon
                    )
                    // The dialog appears when the config asks for it or no ad is ready; confirming
                    // with a null ad applies the item without showing an ad.
                    if (AppConfigs.soundConfig.is_reward_pop_show || rewardedAd == null) {
                        if (rewardDialog == null) {
                            rewardDialog = RewardDialog()
                        }
                        rewardDialog?.setCallback(object : RewardDialog.RewardListener {
                            override fun onConfirm() {
                                chooseItemWithAd(rewardedAd, item)
                            }
                        })
                        rewardDialog?.showDialog(this@SoundChooseActivity.supportFragmentManager)
                    } else {
                        chooseItemWithAd(rewardedAd, item)
                    }
                    // Returning here skips the stopPreview call below for gated items; the "add"
                    // and direct branches fall through to it.
                    return
                } else {
                    pendingItem = item
                    handleAction(6)
                }
                stopPreview()
            }
        })
        soundList.layoutManager = layoutManager
        soundList.adapter = adapter
        // Same stored keys and defaults as refreshSettingsUi, which reloads them again on resume.
        soundEnabled = MmkvUtils.getValue("isopen_sound", true)
        flashEnabled = MmkvUtils.getValue("isopen_flash", true)
        vibrationEnabled = MmkvUtils.getValue("isopen_vibration", true)
        if (soundEnabled) {
            soundSelectIcon.setImageResource(R.drawable.ic_common_select)
        } else {
            soundSelectIcon.setImageResource(R.drawable.ic_common_dis_select)
        }
        if (flashEnabled) {
            flashSelectIcon.setImageResource(R.drawable.ic_common_select)
        } else {
            flashSelectIcon.setImageResource(R.drawable.ic_common_dis_select)
        }
        if (vibrationEnabled) {
            vibrationSelectIcon.setImageResource(R.drawable.ic_common_select)
        } else {
            vibrationSelectIcon.setImageResource(R.drawable.ic_common_dis_select)
        }
        if (selectedIndex != null) {
            if (selectedIndex >= 0 && selectedIndex < allItems.size) {
                adapter?.setSelectedIndex(selectedIndex)
                adapter?.notifyDataSetChanged()
            }
        }
        if (selectedItem != null) {
            soundIcon.setImageResource(selectedItem.iconRes)
            titleBar?.setTitle(R.string.sound_settings, tag)
        }
        // Replaces the sound_settings title set in initViews with the chosen item's title.
        if (selectedItem != null) {
            soundIcon.setImageResource(selectedItem.iconRes)
            titleBar?.setTitle(selectedItem.title, tag)
        }
        // Both listeners only update labels while dragging; slider values reach storage only
        // through action 5.
        sensitivitySlider.addOnChangeListener { _, value, _ ->
            sensitivityText.text = getString(R.string.sound_sensitivity) + ":" + value.toInt()
        }
        soundVolumeSlider.addOnChangeListener { _, value, _ ->
            soundSelectText.text = String.format(
                getString(R.string.duration_volue),
                ringTimeText,
                value.toInt().toString() + "%"
            )
        }
        // The config decides whether the container gets a native ad or a banner for the
        // "soundChoose" placement.
        if (AppConfigHelper.isNativeAd("soundChoose")) {
            val adId = AppConfigs.nativeAdConfig.soundChoose
            initNativeAd(adId, adContainer)
        } else {
            val adId = AppConfigs.bannerAdConfig.soundChoose
            initBannerAd(adId, adContainer)
        }
        // Preloads the interstitial shown by the title bar actions and the rewarded ad used for
        // gated items.
        AdManager.preloadInterstitialAd(this, AppConfigs.interstitialAdConfig.soundChoose)
        AdManager.preloadRewardedAd(this, AppConfigs.rewardAdConfig.homeIcon)
    }

    override fun initListeners() {
        settingIcon.setOnClickListener(this)
        flashSettingIcon.setOnClickListener(this)
        vibrationSettingIcon.setOnClickListener(this)
        soundSelectIcon.setOnClickListener(this)
        flashSelectIcon.setOnClickListener(this)
        vibrationSelectIcon.setOnClickListener(this)
        playIcon.setOnClickListener(this)
        // Any SoundEvent posted on RxBus stops the local preview.
        disposables.add(
            RxBus.observeEvents(SoundEvent::class.java).subscribe {
                stopPreview()
            }
        )
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Set first because setTitle below and every EventReporter call pass this tag.
        tag = SoundChooseActivity::class.java.simpleName
        titleBar?.setTitle(R.string.sound_settings, tag)
        titleBar?.refresh()
        soundList = findViewById(R.id.rv_sound_choose)
        playIcon = findViewById(R.id.iv_sound_play)
        settingIcon = findViewById(R.id.iv_sound_setting)
        flashSettingIcon = findViewById(R.id.iv_flash_setting)
        soundIcon = findViewById(R.id.iv_sound_icon)
        vibrationSettingIcon = findViewById(R.id.iv_vibration_setting)
        soundSelectIcon = findViewById(R.id.iv_sound_select)
        flashSelectIcon = findViewById(R.id.iv_flash_select)
        vibrationSelectIcon = findViewById(R.id.iv_vibration_select)
        soundSelectText = findViewById(R.id.tv_sound_select)
        flashSelectText = findViewById(R.id.tv_flash_select)
        vibrationSelectText = findViewById(R.id.tv_vibration_select)
        sensitivityText = findViewById(R.id.tv_sensitivity_select)
        sensitivitySlider = findViewById(R.id.slider_sensitivity)
        soundVolumeSlider = findViewById(R.id.slider_sound)
        adContainer = findViewById(R.id.ad_sound_container)
    }

    /**
     * Saving and closing run in the callback given to showInterstitialAd, after the interstitial
     * step.
     */
    override fun onTitleRightClick() {
        AdUtils.showInterstitialAd(this, AppConfigs.interstitialAdConfig.soundChoose) {
            handleAction(5)
        }
    }

    /**
     * Closes through the same interstitial step but without writing any setting.
     */
    override fun onTitleLeftClick() {
        AdUtils.showInterstitialAd(this, AppConfigs.interstitialAdConfig.soundChoose) {
            handleAction(4)
        }
    }

    /**
     * Shows the select or deselect image for each switch from the in-memory flags only; it reads
     * nothing from storage.
     */
    fun refreshSwitchIcons() {
        if (soundEnabled) {
            soundSelectIcon.setImageResource(R.drawable.ic_common_select)
        } else {
            soundSelectIcon.setImageResource(R.drawable.ic_common_dis_select)
        }
        if (flashEnabled) {
            flashSelectIcon.setImageResource(R.drawable.ic_common_select)
        } else {
            flashSelectIcon.setImageResource(R.drawable.ic_common_dis_select)
        }
        if (vibrationEnabled) {
            vibrationSelectIcon.setImageResource(R.drawable.ic_common_select)
        } else {
            vibrationSelectIcon.setImageResource(R.drawable.ic_common_dis_select)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_sound_choose

    /**
     * Returns false for a null Uri, when the resolver gives no stream, or on IOException; other
     * exception types are not caught here. An existing file at the target path is overwritten.
     */
    fun copyUriToFile(uri: Uri?): Boolean {
        return try {
            if (uri == null) {
                return false
            }
            val inputStream = contentResolver.openInputStream(uri) ?: return false
            // Must stay identical to the path stored in onFilePicked, which is built separately.
            val outputFile = File(filesDir.absolutePath + File.separator + "custom/sound.mp3")
            if (!outputFile.exists()) {
                outputFile.parentFile?.mkdirs()
            }
            val outputStream = FileOutputStream(outputFile)
            // Both use blocks close their streams after the copy, also when copyTo throws.
            inputStream.use { input ->
                outputStream.use { output -> input.copyTo(output) }
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            // The click is reported before dispatch, so every clicked view with a non-null
            // reference is reported, including the toggles.
            EventReporter.reportResource(this, tag, v.id)
        }
        when (v?.id) {
            R.id.iv_sound_setting -> handleAction(1)
            R.id.iv_flash_setting -> handleAction(2)
            R.id.iv_vibration_setting -> handleAction(3)
            R.id.iv_sound_select -> {
                soundEnabled = !soundEnabled
                refreshSwitchIcons()
            }
            R.id.iv_flash_select -> {
                flashEnabled = !flashEnabled
                refreshSwitchIcons()
            }
            R.id.iv_vibration_select -> {
                vibrationEnabled = !vibrationEnabled
                refreshSwitchIcons()
            }
            R.id.iv_sound_play -> {
                playing = !playing
                if (playing) {
                    playIcon.setImageResource(R.drawable.ic_sound_stop)
                    val selectedVoice = VoiceItem.findByCode(selectedCode) ?: return
                    val filePath = selectedVoice.filePath ?: return
                    // Plays the selected item's file with the stored ring time, default 1, the
                    // same key initData maps to its label.
                    SoundPlayer.getInstance().play(
                        selectedVoice.code,
                        filePath,
                        MmkvUtils.getValue("sound_ring_time", 1),
                        false
                    )
                } else {
                    stopPreview()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Stops the preview whenever the screen leaves the foreground, including when a setting
        // screen or the file picker opens.
        stopPreview()
    }

    override fun onResume() {
        super.onResume()
        // Reloads values the setting screens opened from here may have changed, and refills the
        // labels and sliders.
        refreshSettingsUi()
    }
}
