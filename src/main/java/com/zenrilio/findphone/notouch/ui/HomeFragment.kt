/*
 * Drives the home screen: a tab strip picks one of five modes (indexes 0 to 4, in titles order),
 * and a three-column grid lists sounds under a header that switches the chosen mode on or off. The
 * mode and its on/off flag are stored as "clap_model" and "clap_isopen"; refreshClapUi reads both
 * back into clapMode and clapOpen and hands them to the adapter, so most paths write the store
 * first and then call it. Ad-gated actions are parked in pendingAction, with pendingMode or
 * selectCode, and run by handlePendingAction from the ad callback. Audio-permission requests for
 * modes 0 and 3 record permissionAction so onPermissionResult can resume the start.
 */
package com.zenrilio.findphone.notouch.ui

import iaa.ad.manager.AdManager
import app.ads.model.IaaRewardedAd as RewardedAd
import listener.AdListener2
import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseFragment
import com.zenrilio.findphone.notouch.model.SoundItemEvent
import com.zenrilio.findphone.notouch.service.DontTouchService
import com.zenrilio.findphone.notouch.service.PocketService
import com.zenrilio.findphone.notouch.ui.adapter.SoundAdapter
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.AppUtils
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.FindPhoneManager
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.PermissionHelper
import com.zenrilio.findphone.notouch.util.RatingStore
import com.zenrilio.findphone.notouch.util.RxBus
import com.zenrilio.findphone.notouch.util.SignInHelper
import com.zenrilio.findphone.notouch.util.StatusBarUtils
import com.zenrilio.findphone.notouch.util.VoiceItem
import com.zenrilio.findphone.notouch.widget.CenterGridDecoration
import com.zenrilio.findphone.notouch.widget.ExitDialog
import com.zenrilio.findphone.notouch.widget.NotifyLongDialog
import com.zenrilio.findphone.notouch.widget.NotifyShortDialog
import com.zenrilio.findphone.notouch.widget.RewardDialog
import com.google.android.material.navigation.NavigationView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class HomeFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Puts the mode under "param_mode"; initViews applies it only when it is not -1, differs
         * from the stored mode and is at most 4.
         */
        fun newInstance(mode: Int): HomeFragment {
            val fragment = HomeFragment()
            val args = Bundle()
            args.putInt("param_mode", mode)
            fragment.arguments = args
            return fragment
        }
    }

    private var navigationView: NavigationView? = null
    private var topLayout: LinearLayout? = null
    private lateinit var helpIcon: ImageView
    private lateinit var shareIcon: ImageView
    private lateinit var subscriptionIcon: ImageView
    private lateinit var bottomLayout: LinearLayout
    private lateinit var magicIndicator: MagicIndicator
    private lateinit var titles: List<String>
    private var rewardDialog: RewardDialog? = null
    private var exitDialog: ExitDialog? = null
    /**
     * Widest measured title in pixels; every tab title gets this width, so the tabs are equal in
     * size.
     */
    private var titleMaxWidth: Int = 0
    private var soundList: RecyclerView? = null
    private var soundAdapter: SoundAdapter? = null

    /**
     * Tab index of the current mode, refreshed from "clap_model" by refreshClapUi.
     */
    private var clapMode: Int = 0
    /**
     * Mode index waiting for an ad to finish before pendingAction 0 applies it; -1 means none.
     */
    private var pendingMode: Int = -1
    /**
     * Sound code held while an ad plays, read by pendingAction 1 and then cleared.
     */
    private var selectCode: String? = null
    /**
     * In-memory copy of "clap_isopen"; several paths flip it before writing it back, and
     * refreshClapUi overwrites it from the store.
     */
    private var clapOpen: Boolean = false
    /**
     * Mode (0 or 3) whose start waits on the record-audio request; -1 when nothing is waiting.
     */
    private var permissionAction: Int = -1
    /**
     * After any case runs, handlePendingAction sets this to -1.
     */
    private var pendingAction: Int = 0 // 0: mode switch, 1: voice selection, 2: help, 3: passcode

    /**
     * Preloads the rewarded ad under the homeIcon key, the same key the type-2 sound path asks for
     * when it calls getReadyRewardedAd.
     */
    private fun loadHomeIcon() {
        AdManager.preloadRewardedAd(
            requireContext(),
            AppConfigs.instance.getRewardAdConfig().homeIcon
        )
    }

    /**
     * Runs whatever was parked before an ad was shown. Cases 0 and 1 act only if their payload is
     * still set and then clear it, so a second call does nothing; cases 2 and 3 open their screens
     * each time. reloadIcon is true only on the rewarded-ad path, so a fresh homeIcon ad is
     * preloaded after one is dismissed.
     */
    private fun handlePendingAction(reloadIcon: Boolean) {
        if (!isAdded) return
        when (pendingAction) {
            0 -> if (pendingMode != -1) {
                applyClapMode(pendingMode)
                pendingMode = -1
            }
            1 -> if (!TextUtils.isEmpty(selectCode)) {
                val intent = Intent(requireActivity(), SoundChooseActivity::class.java)
                intent.putExtra("select_code", selectCode)
                startActivity(intent)
                selectCode = null
            }
            2 -> {
                val intent = Intent(requireActivity(), HowUseActivity::class.java)
                // Passes the current mode so the help screen opens for that mode.
                intent.putExtra("intent_param_mode", clapMode)
                startActivity(intent)
            }
            3 -> {
                val intent = Intent(requireActivity(), VoicePasscodeActivity::class.java)
                startActivity(intent)
            }
        }
        // Resets after every case, including an unknown value, so a later ad callback cannot
        // repeat the action.
        pendingAction = -1
        if (reloadIcon) {
            loadHomeIcon()
        }
    }

    /**
     * Starts the current mode with clapOpen already true. Mode 0 opens FeatureActivity and starts
     * detection at once; modes 1 and 2 go to CountDownActivity with their own mode value; modes 3
     * and 4 are started by the activity. The flag is then stored and the UI is redrawn from the
     * store.
     */
    private fun startClapFeature() {
        when (clapMode) {
            0 -> {
                startActivity(Intent(requireActivity(), FeatureActivity::class.java))
                (activity as MainActivity).startClapDetection()
            }
            1 -> {
                val pocketIntent = Intent(requireActivity(), CountDownActivity::class.java)
                pocketIntent.putExtra("intent_param_mode", 1)
                startActivity(pocketIntent)
            }
            2 -> {
                val dontTouchIntent = Intent(requireActivity(), CountDownActivity::class.java)
                dontTouchIntent.putExtra("intent_param_mode", 2)
                startActivity(dontTouchIntent)
            }
            3 -> (activity as MainActivity).startVoiceRecognition()
            4 -> (activity as MainActivity).startChargingIfConnected()
        }
        MmkvUtils.putValue("clap_isopen", clapOpen)
        refreshClapUi()
    }

    /**
     * Switches to a new tab. The mode always starts closed: clapOpen and "clap_isopen" are set to
     * false before refreshClapUi, so the header shows off. Callers stop services and alerts
     * themselves.
     */
    private fun applyClapMode(mode: Int) {
        EventReporter.reportEvent(getPageName(), EventReporter.getModeName(mode))
        clapMode = mode
        magicIndicator.onPageSelected(mode)
        magicIndicator.onPageScrolled(mode, 0f, 0)
        MmkvUtils.putValue("clap_model", mode)
        clapOpen = false
        MmkvUtils.putValue("clap_isopen", false)
        refreshClapUi()
    }

    /**
     * With no ready ad, the sound screen opens at once, so a confirm on RewardDialog with a null
     * ad still lets the user through. With an ad, the code is parked as pendingAction 1 and the
     * dismiss callback opens the screen and preloads the next homeIcon ad.
     */
    private fun selectVoiceWithAd(ad: RewardedAd?, item: VoiceItem) {
        rewardDialog?.dismiss()
        if (ad == null) {
            val intent = Intent(activity, SoundChooseActivity::class.java)
            intent.putExtra("select_code", item.getCode())
            startActivity(intent)
        } else {
            selectCode = item.getCode()
            pendingAction = 1
            ad.show(requireActivity())
            ad.setAdListener(object : AdListener2() {
                override fun onAdLoaded() {}
                override fun onAdShown() {
                    AdUtils.setAdShown(true)
                }
                override fun onAdDismissed() {
                    AdUtils.setAdShown(false)
                    // The fragment may have been detached while the ad was on screen;
                    // requireActivity in the pending action would throw then.
                    if (isAdded) {
                        handlePendingAction(true)
                    }
                }
            })
        }
    }

    /**
     * Reloads all voice items and marks the current one. Example: if the current item is third in
     * the list, indexOf gives 2, and that index is set before notifyDataSetChanged. If it is
     * absent, indexOf gives -1, which passes the check and is set as well. With no current item,
     * neither the selection nor the notify call is done.
     */
    fun refreshSoundList() {
        val items = VoiceItem.getAll()
        val current = VoiceItem.getCurrent()
        var selectedIndex: Int? = if (current != null) items.indexOf(current) else null
        soundAdapter?.setItems(items)
        if (selectedIndex != null) {
            if (selectedIndex in items.indices || selectedIndex == -1) {
                soundAdapter?.setSelectedIndex(selectedIndex)
                soundAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only ever hides the bottom settings prompt once notification permission is held; showing it
     * again is left to the permission callback in initData.
     */
    fun updateBottomVisibility() {
        if (isAdded && PermissionHelper.hasNotificationPermission(requireActivity())) {
            bottomLayout.setVisibility(View.GONE)
        }
    }

    /**
     * Resumes the stored mode after startup (posted 400 ms after initData). It first syncs from
     * the store and does nothing when the mode is off. Modes 0 and 3 request audio permission if
     * missing and record permissionAction so onPermissionResult can finish the start. Modes 1 and
     * 2 start their service only when it is not already running.
     */
    fun checkClapAction() {
        if (!isAdded) return
        refreshClapUi()
        if (!clapOpen) return

        when (clapMode) {
            0 -> {
                if (!PermissionHelper.hasRecordAudioPermission(requireActivity())) {
                    PermissionHelper.requestRecordAudioPermission(requireActivity(), 102)
                    permissionAction = 0
                    return
                }
                (activity as MainActivity).startClapDetection()
            }
            1 -> {
                if (!DontTouchService.isRunning()) {
                    (activity as MainActivity).startTouchService()
                    return
                }
            }
            2 -> {
                if (!PocketService.isRunning()) {
                    (activity as MainActivity).startPocketService()
                    return
                }
            }
            3 -> {
                if (!PermissionHelper.hasRecordAudioPermission(requireActivity())) {
                    PermissionHelper.requestRecordAudioPermission(requireActivity(), 102)
                    permissionAction = 3
                    return
                }
                (activity as MainActivity).startVoiceRecognition()
            }
            4 -> (activity as MainActivity).startChargingIfConnected()
        }
    }

    /**
     * Called once the record-audio request returns. Granted: a waiting mode 0 or 3 is opened and
     * started through startClapFeature, which also stores the flag. Denied: only the in-memory
     * clapOpen is cleared. permissionAction is reset in both cases, so a repeated call does not
     * start twice.
     */
    fun onPermissionResult() {
        if (!isAdded) return
        if (PermissionHelper.hasRecordAudioPermission(requireActivity())) {
            when (permissionAction) {
                0 -> {
                    clapOpen = true
                    startClapFeature()
                }
                3 -> {
                    clapOpen = true
                    startClapFeature()
                }
            }
        } else {
            clapOpen = false
        }
        permissionAction = -1
    }

    /**
     * Acts only for modes 1, 2 and 4; modes 0 and 3 are left alone here.
     */
    fun restartClapIfActive() {
        if (clapMode != 1 && clapMode != 2 && clapMode != 4) return
        clapOpen = true
        startClapFeature()
    }

    /**
     * Changes only the in-memory flag; "clap_isopen" is not written, so the next refreshClapUi
     * replaces this value with the stored one.
     */
    fun setClapOpen(open: Boolean) {
        clapOpen = open
    }

    /**
     * The dialog instance is reused across calls, but its callback is set again each time. The ad
     * is loaded 400 ms after the dialog is shown, from a post on soundList, which gives the dialog
     * time to create its container; if the container is still null, no ad is loaded. The "exit"
     * config chooses a native or a banner ad.
     */
    fun showExitDialog() {
        if (!isAdded) return
        EventReporter.reportEvent(getPageName(), "ExitDialog")
        if (exitDialog == null) {
            exitDialog = ExitDialog()
        }
        exitDialog?.setButtonCallBack(object : ExitDialog.ExitButtonCallBack {
            override fun onConfirm() {
                (activity as MainActivity).finish()
            }
        })
        exitDialog?.showDialog(parentFragmentManager)
        soundList?.postDelayed(Runnable {
            val container = exitDialog?.getAdContainer()
            if (container != null) {
                if (AppConfigHelper.isNativeAd("exit")) {
                    initNativeAd(AppConfigs.instance.getNativeAdConfig().exit, container)
                } else {
                    initBannerAd(AppConfigs.instance.getBannerAdConfig().exit, container)
                }
            }
        }, 400L)
    }

    /**
     * An authorization state of 0 shows the long explanation dialog; any other value shows the
     * short one. Both send the user to app settings with request code 102, the same code used for
     * the record-audio request.
     */
    fun showNotifyDialog() {
        if (AppConfigHelper.getAuthorizationState() == 0) {
            val longDialog = NotifyLongDialog()
            longDialog.setButtonCallBack(object : NotifyLongDialog.NotifyButtonCallBack {
                override fun onConfirm() {
                    PermissionHelper.openAppSettings(requireActivity(), 102)
                }
            })
            longDialog.showDialog(parentFragmentManager)
        } else {
            val shortDialog = NotifyShortDialog()
            shortDialog.setCallback(object : NotifyShortDialog.NotifyShortListener {
                override fun onConfirm() {
                    PermissionHelper.openAppSettings(requireActivity(), 102)
                }
            })
            shortDialog.showDialog(parentFragmentManager)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Builds the sound grid and wires every grid callback. The setup runs only while a context
     * exists. At the end it restores the indicator, schedules checkClapAction, and may ask for
     * notification permission, which decides whether the bottom prompt is shown.
     */
    override fun initData() {
        MmkvUtils.putValue("is_open_close_activity", false)
        val voiceItems = VoiceItem.getAll()
        val layoutManager = GridLayoutManager(context, 3)
        if (context != null) {
            loadHomeIcon()
            layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                // View types 0, 1 and 3 take all three spans, so they fill a whole row; every
                // other item takes one span. Example: a header followed by six sounds gives one
                // full row and then two rows of three.
                override fun getSpanSize(position: Int): Int {
                    return if (soundAdapter != null && soundAdapter!!.getItemViewType(position) == 0 ||
                        soundAdapter != null && soundAdapter!!.getItemViewType(position) == 1 ||
                        soundAdapter != null && soundAdapter!!.getItemViewType(position) == 3
                    ) {
                        layoutManager.getSpanCount()
                    } else {
                        1
                    }
                }
            })
            soundAdapter = SoundAdapter(voiceItems, this, nativeAdViews, bannerAdViews, object : SoundAdapter.SoundListener {
                override fun onSoundSelected(item: VoiceItem) {
                    EventReporter.reportEvent(getPageName(), "sound_" + item.getCode())
                    // The "more" entry opens the full sound list and skips the counters and ad
                    // checks below.
                    if (item.getCode() == "more") {
                        val intent = Intent(activity, SoundSelectActivity::class.java)
                        startActivity(intent)
                    } else {
                        // The key is built from formatDate of now plus "sound_count", so each date
                        // gets its own counter. Example: a stored 2 becomes 3. The rating store's
                        // shake count rises by one as well.
                        val soundCount = MmkvUtils.getValue(AppUtils.formatDate(System.currentTimeMillis()) + "sound_count", 0)
                        MmkvUtils.putValue(AppUtils.formatDate(System.currentTimeMillis()) + "sound_count", soundCount + 1)
                        RatingStore.setShakeCount(RatingStore.getShakeCount() + 1)
                        // Type 1 goes through an interstitial when isSoundAd is set. Type 2 is
                        // gated by a rewarded ad until sign-in is finished. Every other case falls
                        // through to open the sound screen directly, including a type 2 for which
                        // canShowAd is false.
                        if (item.getType() == 1) {
                            if (AppConfigHelper.isSoundAd()) {
                                selectCode = item.getCode()
                                pendingAction = 1
                                AdUtils.showInterstitialAd(requireActivity(), AppConfigs.instance.getInterstitialAdConfig().feature) {
                                    if (isAdded) {
                                        handlePendingAction(false)
                                    }
                                }
                                return
                            }
                        } else if (item.getType() == 2 && !SignInHelper.hasFinishedSignIn()) {
                            val adKey = AppConfigs.instance.getRewardAdConfig().homeIcon
                            if (AdUtils.canShowAd(adKey, AdUtils.getRewardedPrefix())) {
                                val rewardedAd = AdManager.getReadyRewardedAd(requireActivity(), adKey)
                                // The dialog is shown when the config asks for it or when no ad is
                                // ready; its confirm calls selectVoiceWithAd, which opens the
                                // screen directly if rewardedAd is null. Otherwise the ad plays at
                                // once with no dialog.
                                if (AppConfigs.instance.getSoundConfig().is_reward_pop_show || rewardedAd == null) {
                                    if (rewardDialog == null) {
                                        rewardDialog = RewardDialog()
                                    }
                                    refreshSoundList()
                                    rewardDialog?.setCallback(object : RewardDialog.RewardListener {
                                        override fun onConfirm() {
                                            selectVoiceWithAd(rewardedAd, item)
                                        }
                                    })
                                    rewardDialog?.showDialog(parentFragmentManager)
                                } else {
                                    selectVoiceWithAd(rewardedAd, item)
                                }
                                return
                            }
                        }
                        val intent = Intent(activity, SoundChooseActivity::class.java)
                        intent.putExtra("select_code", item.getCode())
                        startActivity(intent)
                    }
                }

                // Toggles the current mode. Opening first makes sure record-audio permission is
                // held for modes 0 and 3, parking the mode in permissionAction for
                // onPermissionResult. It then asks for notification permission when
                // getHasFirstMain is true and that permission is missing, and otherwise starts at
                // once. Closing stops all services and alerts and stores the off state.
                override fun onHeaderClick() {
                    clapOpen = !clapOpen
                    val action = if (!clapOpen) "_close" else "_open"
                    EventReporter.reportEvent(getPageName(), EventReporter.getModeName(clapMode) + action)
                    val hasPermission = PermissionHelper.hasRecordAudioPermission(requireActivity())
                    val permissionCallback = object : PermissionHelper.PermissionCallback {
                        // Permission must be granted in settings, so the open is undone and the
                        // settings dialog is shown.
                        override fun onRationaleNeeded() {
                            clapOpen = false
                            showNotifyDialog()
                        }

                        override fun onPermissionRequested() {}
                    }
                    if (clapOpen) {
                        if (clapMode == 0) {
                            if (!hasPermission) {
                                permissionAction = 0
                                PermissionHelper.requestPermission(requireActivity(), Manifest.permission.RECORD_AUDIO, 102, permissionCallback)
                                return
                            }
                        } else if (clapMode == 3 && !hasPermission) {
                            permissionAction = 3
                            PermissionHelper.requestPermission(requireActivity(), Manifest.permission.RECORD_AUDIO, 102, permissionCallback)
                            return
                        }
                        if (AppConfigHelper.getHasFirstMain() && !PermissionHelper.hasNotificationPermission(requireActivity())) {
                            // Modes that needed audio permission already hold it here; the
                            // activity is told that a permission answer is pending.
                            if ((clapMode == 0 || clapMode == 3) && hasPermission) {
                                (activity as MainActivity).setPermissionPending(true)
                            }
                            PermissionHelper.requestPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS, 103, object : PermissionHelper.PermissionCallback {
                                override fun onRationaleNeeded() {
                                    // The feature still starts when notification permission has to
                                    // go through settings.
                                    startClapFeature()
                                }

                                override fun onPermissionRequested() {}
                            })
                            // Returns without starting here; only the rationale callback above
                            // starts the feature on this path.
                            return
                        }
                        startClapFeature()
                    } else {
                        (activity as MainActivity).stopAllServices()
                        FindPhoneManager.stopAlerts()
                        MmkvUtils.putValue("clap_isopen", clapOpen)
                        refreshClapUi()
                    }
                }

                override fun onFooterClick() {
                    val intent = Intent(activity, SoundSelectActivity::class.java)
                    startActivity(intent)
                }

                // Parks pendingAction 3 so the passcode screen opens from the interstitial
                // callback.
                override fun onPasscodeClick() {
                    EventReporter.reportEvent(getPageName(), "set_passcode")
                    pendingAction = 3
                    AdUtils.showInterstitialAd(requireActivity(), AppConfigs.instance.getInterstitialAdConfig().home) {
                        if (isAdded) {
                            handlePendingAction(false)
                        }
                    }
                }
            })
            soundList?.setLayoutManager(layoutManager)
            soundList?.setAdapter(soundAdapter)
            // Zero margin with three columns, matching the grid span count.
            val margin = 0
            soundList?.addItemDecoration(CenterGridDecoration(margin, 3))
            // Moves the indicator to the mode read in initViews.
            magicIndicator.onPageSelected(clapMode)
            magicIndicator.onPageScrolled(clapMode, 0f, 0)
            soundList?.postDelayed(Runnable { checkClapAction() }, 400L)
            updateBottomVisibility()
            val hasPermission = PermissionHelper.hasNotificationPermission(requireActivity())
            // On success the bottom prompt is hidden; if settings are needed, it is shown so the
            // user can tap through to them.
            if (AppConfigHelper.getHasFirstMain() && !hasPermission) {
                PermissionHelper.requestPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS, 103, object : PermissionHelper.PermissionCallback {
                    override fun onRationaleNeeded() {
                        bottomLayout.setVisibility(View.VISIBLE)
                    }

                    override fun onPermissionRequested() {
                        bottomLayout.setVisibility(View.GONE)
                    }
                })
            }
        }
    }

    override fun initListeners() {
        helpIcon.setOnClickListener(this)
        shareIcon.setOnClickListener(this)
        subscriptionIcon.setOnClickListener(this)
        bottomLayout.setOnClickListener(this)
        // A check-in can unlock sounds (SignAdapter posts this), so the grid is drawn again.
        disposables.add(RxBus.observeEvents(SoundItemEvent::class.java).subscribe { refreshSoundList() })
    }

    /**
     * Reads the stored mode, lets a valid "param_mode" argument replace it (and stores the mode as
     * off), then builds the five equal-width tabs. Example: stored mode 0 and argument 2 store
     * model 2 with clap_isopen false; a missing argument reads as -1 and is ignored.
     */
    override fun initViews(root: View, savedInstanceState: Bundle?) {
        val tag = HomeFragment::class.java.simpleName
        setPageName(tag)
        navigationView = root.findViewById(R.id.navigation_view)
        navigationView?.getHeaderView(0)
        topLayout = root.findViewById(R.id.ll_main_top)
        val topParams = topLayout?.getLayoutParams() as ViewGroup.MarginLayoutParams
        // Pushes the top bar below the status bar and indents it by 18 dp.
        topParams.topMargin = StatusBarUtils.getStatusBarHeight(activity)
        topParams.marginStart = AppUtils.dpToPx(18f)
        helpIcon = root.findViewById(R.id.iv_help)
        shareIcon = root.findViewById(R.id.iv_main_share)
        subscriptionIcon = root.findViewById(R.id.iv_main_subscription)
        bottomLayout = root.findViewById(R.id.ll_main_bottom)
        soundList = root.findViewById(R.id.rc_sound)
        clapMode = MmkvUtils.getValue("clap_model", 0)
        val argMode = getArguments()?.getInt("param_mode", -1)
        if (argMode != null && argMode != -1 && argMode != clapMode && argMode <= 4) {
            MmkvUtils.putValue("clap_isopen", false)
            MmkvUtils.putValue("clap_model", argMode)
            clapMode = argMode
        }
        clapOpen = MmkvUtils.getValue("clap_isopen", false)
        titles = listOf(
            getString(R.string.clap_to_find),
            getString(R.string.dont_touch),
            getString(R.string.pocket_mode),
            getString(R.string.passcode),
            getString(R.string.charger_alarm)
        )
        magicIndicator = root.findViewById(R.id.magic_indicator)
        // An unattached TextView at 16 sp measures each title. Example: widths 150, 210 and 180
        // leave titleMaxWidth at 210.
        val measuredView = TextView(context)
        measuredView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        for (title in titles) {
            measuredView.text = title
            titleMaxWidth = maxOf(titleMaxWidth, measuredView.paint.measureText(title).toInt())
        }
        val navigator = CommonNavigator(requireContext())
        // With adjust mode off, the tabs keep their own widths instead of being stretched to fit
        // the strip.
        navigator.setAdjustMode(false)
        navigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.setText(titles[index])
                titleView.setLayoutParams(LinearLayout.LayoutParams(titleMaxWidth, LinearLayout.LayoutParams.MATCH_PARENT))
                titleView.setNormalColor(Color.GRAY)
                titleView.setSelectedColor(titleView.getResources().getColor(R.color.c1))
                titleView.setMinWidth(240)
                titleView.setOnClickListener(View.OnClickListener {
                    // A tap on the tab that is already selected does nothing. A new tab stops
                    // every running service and alert and stores the mode as off, either at once
                    // or, when isTabAd is set, only after the interstitial callback while the
                    // fragment is still attached.
                    if (clapMode != index) {
                        if (AppConfigHelper.isTabAd()) {
                            pendingAction = 0
                            pendingMode = index
                            AdUtils.showInterstitialAd(requireActivity(), AppConfigs.instance.getInterstitialAdConfig().home) {
                                if (isAdded) {
                                    applyClapMode(index)
                                    (activity as MainActivity).stopAllServices()
                                    FindPhoneManager.stopAlerts()
                                    MmkvUtils.putValue("clap_isopen", false)
                                }
                            }
                        } else {
                            applyClapMode(index)
                            (activity as MainActivity).stopAllServices()
                            FindPhoneManager.stopAlerts()
                            MmkvUtils.putValue("clap_isopen", false)
                        }
                    }
                })
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line under the selected tab matches the width of the title content.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT)
                indicator.setColors(Color.BLUE)
                return indicator
            }
        })
        magicIndicator.setNavigator(navigator)
    }

    override fun onClick(view: View?) {
        if (view != null) {
            // Each tap on these views is reported with its view id before it is handled.
            EventReporter.reportResource(requireContext(), getPageName(), view.getId())
        }
        when (view?.getId()) {
            R.id.iv_help -> {
                // Parks pendingAction 2 so the help screen opens, with the current mode, from the
                // interstitial callback.
                pendingAction = 2
                AdUtils.showInterstitialAd(requireActivity(), AppConfigs.instance.getInterstitialAdConfig().home) {
                    if (isAdded) {
                        handlePendingAction(false)
                    }
                }
            }
            // Opens app settings with request code -1, not the 102 used by the notify dialogs.
            R.id.ll_main_bottom -> PermissionHelper.openAppSettings(requireActivity(), -1)
            R.id.iv_main_share -> AppUtils.shareApp(requireActivity())
            R.id.iv_main_subscription -> startActivity(Intent(requireActivity(), SubscriptionActivity::class.java))
        }
    }

    /**
     * The sound list is refreshed on every resume. Ad rows are refreshed only when the activity's
     * splash flag is false; when it is true, the flag is cleared instead, so the next resume
     * refreshes them.
     */
    override fun onResume() {
        super.onResume()
        refreshSoundList()
        if (!(activity as MainActivity).isSplashShown()) {
            soundAdapter?.requestAdRefresh()
        } else {
            (activity as MainActivity).setSplashShown(false)
        }
    }

    /**
     * Treats the store as the source of truth: clapMode and clapOpen are overwritten from
     * "clap_model" and "clap_isopen", then the indicator and adapter are updated. Does nothing
     * while the fragment is not added.
     */
    fun refreshClapUi() {
        if (isAdded) {
            clapMode = MmkvUtils.getValue("clap_model", 0)
            magicIndicator.onPageSelected(clapMode)
            magicIndicator.onPageScrolled(clapMode, 0f, 0)
            clapOpen = MmkvUtils.getValue("clap_isopen", false)
            soundAdapter?.setMode(clapMode, clapOpen)
        }
    }
}
