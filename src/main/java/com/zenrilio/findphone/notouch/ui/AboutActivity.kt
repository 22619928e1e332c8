/*
 * Shows the installed version name and, when the update text is tapped, asks Google Play's in-app
 * update API whether a newer version exists. An available update starts the immediate, full-screen
 * update flow under request code 104. "Not available" and a failed lookup both show the
 * latest-version toast, while other states, such as an update already in progress, show nothing.
 * initViews must run before initData, since initData writes to the lateinit versionTextView that
 * initViews assigns.
 */
package com.zenrilio.findphone.notouch.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.AppUtils
import com.zenrilio.findphone.notouch.util.EventReporter
import com.blankj.utilcode.util.ToastUtils
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class AboutActivity : BaseActivty(), View.OnClickListener {
    private lateinit var updateTextView: TextView
    private lateinit var versionTextView: TextView
    private val updateRequestCode = 104

    // Initialize AppUpdateManager
    private val appUpdateManager: AppUpdateManager by lazy {
        // Built on first use, so the Play update client is created only once the user checks for
        // updates.
        AppUpdateManagerFactory.create(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initData() {
        versionTextView.text = AppUtils.loadVersionName(this)
    }

    override fun initListeners() {
        updateTextView.setOnClickListener(this)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        tag = AboutActivity::class.java.simpleName
        titleBar?.setTitle(R.string.about, tag)
        versionTextView = findViewById(R.id.tv_about_version)
        updateTextView = findViewById(R.id.tv_about_update)
    }

    private fun checkForUpdate() {
        // Check if an update is available
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // The lookup is asynchronous; either the success or the failure listener runs once Play
        // responds.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            // Check if update is available
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Initiate immediate update (or use FLEXIBLE if desired)
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    updateRequestCode
                )
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                ToastUtils.showShort(R.string.latest_version)
            }
        }.addOnFailureListener {
            ToastUtils.showShort(R.string.latest_version)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            // Each tap is reported with the clicked view's id before the click is handled.
            EventReporter.reportResource(this, tag, v.id)
        }
        when (v?.id) {
            R.id.tv_about_update -> {
                checkForUpdate()
            }
        }
    }
}
