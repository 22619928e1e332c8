/*
 * Asks why the user is uninstalling, then sends them to the system app-info page. initViews fills
 * a three-row reason list and loads a native or banner ad for the uninstallReason placement. On
 * confirm, onClick requires a selected row, reports the matching reason text as an event, opens
 * this app's details settings and closes the screen. Cancel just closes it.
 */
package com.zenrilio.findphone.notouch.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.model.UninstallItem
import com.zenrilio.findphone.notouch.ui.adapter.UninstallAdapter
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.EventReporter
import com.blankj.utilcode.util.ToastUtils

class UninstallDetailActivity : BaseActivty(), View.OnClickListener {

    private lateinit var reasonList: RecyclerView
    private lateinit var detailButton: TextView
    private lateinit var cancelButton: TextView
    private lateinit var adContainer: FrameLayout
    private var reasonAdapter: UninstallAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_uninstall_detail

    override fun initViews(savedInstanceState: Bundle?) {
        // Set before the title bar setup and before any click report, since both use tag.
        this.tag = UninstallDetailActivity::class.java.simpleName
        titleBar?.setup("", tag)

        reasonList = findViewById(R.id.rv_uninstall)
        detailButton = findViewById(R.id.tv_uninstall_detail)
        cancelButton = findViewById(R.id.tv_uninstall_detail_cancel)
        adContainer = findViewById(R.id.ad_uninstall_detail_container)

        // Setup cancel button text with underline
        val cancelText = SpannableString(getString(R.string.cancel))
        // Both spans cover the full string, so the whole label is underlined and grey.
        cancelText.setSpan(UnderlineSpan(), 0, cancelText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        cancelText.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_949494)), 0, cancelText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        cancelButton.text = cancelText

        // Initialize RecyclerView
        val items = listOf(
            UninstallItem(1, R.string.feature_does_not_work),
            UninstallItem(2, R.string.too_many_ads),
            UninstallItem(3, R.string.i_do_not_need_it)
        )
        // Rows carry ids 1 to 3, but onClick maps the adapter's 0-based selected position to the
        // reported text, not the id.
        reasonAdapter = UninstallAdapter(items)
        reasonList.layoutManager = LinearLayoutManager(this)
        reasonList.adapter = reasonAdapter

        // Load ad
        if (AppConfigHelper.isNativeAd("uninstallReason")) {
            // isNativeAd picks the ad kind; either way the ad goes into the same container.
            val nativeAdConfig = AppConfigs.instance.nativeAdConfig.uninstallReason
            initNativeAd(nativeAdConfig, adContainer)
        } else {
            val bannerAdConfig = AppConfigs.instance.bannerAdConfig.uninstallReason
            initBannerAd(bannerAdConfig, adContainer)
        }
    }

    override fun initData() {
    }

    override fun initListeners() {
        detailButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        view?.let { EventReporter.reportResource(this, tag, it.id) }
        when (view?.id) {
            R.id.tv_uninstall_detail -> {
                val selectedPosition = reasonAdapter?.getSelectedPosition()
                // A value of -1 is treated as no choice: a toast asks for a reason and nothing
                // else happens.
                if (selectedPosition == -1) {
                    ToastUtils.showShort(R.string.please_select_the_reason)
                    return
                }
                val reason = when (selectedPosition) {
                    0 -> "Feature does not work."
                    1 -> "Too many ads."
                    else -> "I do not need it."
                }
                EventReporter.reportEvent(tag, reason)

                // The package: URI points the details page at this app, where the user can
                // uninstall it.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
                // Closes so that going back from the settings page does not return to this screen.
                finish()
            }
            R.id.tv_uninstall_detail_cancel -> {
                finish()
            }
        }
    }
}
