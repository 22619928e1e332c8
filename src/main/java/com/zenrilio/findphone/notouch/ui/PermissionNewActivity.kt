/*
 * Permission guide without ads: it has the same microphone and camera flow with request codes 102
 * and 101, but its own layout and view ids. It leaves with RESULT_OK. An icon counts as done once
 * it is disabled and shows the selected drawable. That state is set either in initData for
 * permissions already held or after a request result that finds the permission granted. All clicks
 * are reported through EventReporter with the view id.
 */
package com.zenrilio.findphone.notouch.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.PermissionHelper
import com.zenrilio.findphone.notouch.util.StatusBarUtils

class PermissionNewActivity : BaseActivty(), View.OnClickListener {

    companion object

    private lateinit var llPermissionTop: LinearLayout
    private lateinit var ivPermissionRecording: ImageView
    private lateinit var ivPermissionCamera: ImageView
    private lateinit var tvPermissionNext: TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_permission_new
    }

    override fun initViews(savedInstanceState: Bundle?) {
        hideTitleBarContainer()
        tag = PermissionNewActivity::class.java.simpleName
        llPermissionTop = findViewById(R.id.ll_permission_top)
        (llPermissionTop.layoutParams as ViewGroup.MarginLayoutParams).topMargin = StatusBarUtils.getStatusBarHeight(this)
        tvPermissionNext = findViewById(R.id.tv_permission_new_next)
        ivPermissionRecording = findViewById(R.id.iv_permission_new_recording)
        ivPermissionCamera = findViewById(R.id.iv_permission_new_camera)
    }

    override fun initListeners() {
        ivPermissionRecording.setOnClickListener(this)
        ivPermissionCamera.setOnClickListener(this)
        tvPermissionNext.setOnClickListener(this)
    }

    override fun initData() {

        // Disabling an icon for a granted permission stops further requests from it.
        if (PermissionHelper.hasRecordAudioPermission(this)) {
            ivPermissionRecording.isEnabled = false
            ivPermissionRecording.setImageResource(R.drawable.ic_guide_permission_select)
        }
        if (PermissionHelper.hasCameraPermission(this)) {
            ivPermissionCamera.isEnabled = false
            ivPermissionCamera.setImageResource(R.drawable.ic_guide_permission_select)
        }
    }

    override fun onBackPressed() {
        // Unlike in PermissionActivity, back also calls super after finish.
        setResult(RESULT_OK)
        finish()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        v?.id?.let {
            EventReporter.reportResource(this, tag, it)
        }
        when (v?.id) {
            R.id.iv_permission_new_recording -> {
                // A request is made only when the enabled marker and a live permission check
                // agree.
                if (ivPermissionRecording.isEnabled) {
                    if (!PermissionHelper.hasRecordAudioPermission(this)) {
                        PermissionHelper.requestRecordAudioPermission(this, 102)
                    }
                }
            }

            R.id.iv_permission_new_camera -> {
                if (ivPermissionCamera.isEnabled) {
                    if (!PermissionHelper.hasCameraPermission(this)) {
                        PermissionHelper.requestCameraPermission(this, 101)
                    }
                }
            }
            // Next leaves whether or not the permissions were granted.
            R.id.tv_permission_new_next -> {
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
        // These result codes match the ones used in onClick. The live permission is checked
        // instead of grantResults, and a denial leaves the icon enabled for another try.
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
