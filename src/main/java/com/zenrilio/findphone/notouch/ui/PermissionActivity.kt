/*
 * Guide screen where the user grants microphone and camera permissions and then leaves with
 * RESULT_OK. An icon is marked done by disabling it and switching it to the selected drawable.
 * This happens in initData for permissions already held and in onRequestPermissionsResult after a
 * request. Icon taps send requests with code 102 for audio and 101 for camera, and the result
 * handler must match these codes. Every click is reported with its view id, and the bottom
 * container shows a native ad or a banner ad.
 */
package com.zenrilio.findphone.notouch.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.PermissionHelper
import com.zenrilio.findphone.notouch.util.StatusBarUtils

class PermissionActivity : BaseActivty(), View.OnClickListener {

    companion object

    private lateinit var llPermissionTop: LinearLayout
    private lateinit var ivPermissionRecording: ImageView
    private lateinit var ivPermissionCamera: ImageView
    private lateinit var tvPermissionNext: TextView
    private lateinit var adPermissionContainer: FrameLayout

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_permission
    }

    override fun initViews(savedInstanceState: Bundle?) {
        hideTitleBarContainer()
        tag = PermissionActivity::class.java.simpleName
        llPermissionTop = findViewById(R.id.ll_permission_top)
        (llPermissionTop.layoutParams as ViewGroup.MarginLayoutParams).topMargin = StatusBarUtils.getStatusBarHeight(this)
        tvPermissionNext = findViewById(R.id.tv_permission_next)
        ivPermissionRecording = findViewById(R.id.iv_permission_recording)
        ivPermissionCamera = findViewById(R.id.iv_permission_camera)
        adPermissionContainer = findViewById(R.id.ad_permission_container)
    }

    override fun initListeners() {
        ivPermissionRecording.setOnClickListener(this)
        ivPermissionCamera.setOnClickListener(this)
        tvPermissionNext.setOnClickListener(this)
    }

    override fun initData() {

        // isEnabled serves as the granted marker, and onClick skips icons that are disabled.
        if (PermissionHelper.hasRecordAudioPermission(this)) {
            ivPermissionRecording.isEnabled = false
            ivPermissionRecording.setImageResource(R.drawable.ic_guide_permission_select)
        }
        if (PermissionHelper.hasCameraPermission(this)) {
            ivPermissionCamera.isEnabled = false
            ivPermissionCamera.setImageResource(R.drawable.ic_guide_permission_select)
        }

        // Native Ad
        if (AppConfigHelper.isNativeAd("permission")) {
            // AppConfigHelper.isNativeAd("permission") decides between the native config and the
            // banner config for the same container.
            val nativeAdConfig = AppConfigs.nativeAdConfig.permission
            initNativeAd(nativeAdConfig, adPermissionContainer)
        } else {
            val bannerAd = AppConfigs.bannerAdConfig.permission
            initBannerAd(bannerAd, adPermissionContainer)
        }
    }

    /**
     * Back finishes with RESULT_OK like the Next button and does not call super.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        v?.id?.let {
            // Reporting happens before the when, so taps that lead to no request are reported too.
            EventReporter.reportResource(this, tag, it)
        }
        when (v?.id) {
            R.id.iv_permission_recording -> {
                // Requests only while the icon is not yet marked and the permission is still
                // missing.
                if (ivPermissionRecording.isEnabled) {
                    if (!PermissionHelper.hasRecordAudioPermission(this)) {
                        PermissionHelper.requestRecordAudioPermission(this, 102)
                    }
                }
            }

            R.id.iv_permission_camera -> {
                if (ivPermissionCamera.isEnabled) {
                    if (!PermissionHelper.hasCameraPermission(this)) {
                        PermissionHelper.requestCameraPermission(this, 101)
                    }
                }
            }
            R.id.tv_permission_next -> {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checks the live permission instead of grantResults; after a denial the icon stays
        // enabled so the user can tap it again.
        if (requestCode == 101) {
            if (PermissionHelper.hasCameraPermission(this)) {
                EventReporter.reportKeyValue("camera_permission_condition", "true")
                ivPermissionCamera.isEnabled = false
                ivPermissionCamera.setImageResource(R.drawable.ic_guide_permission_select)
            }
        }

        if (requestCode == 102) {
            if (PermissionHelper.hasRecordAudioPermission(this)) {
                EventReporter.reportKeyValue("micro_permission_condition", "true")
                ivPermissionRecording.isEnabled = false
                ivPermissionRecording.setImageResource(R.drawable.ic_guide_permission_select)
            }
        }
    }


}
