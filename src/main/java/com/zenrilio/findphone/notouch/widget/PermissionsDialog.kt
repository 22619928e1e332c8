/*
 * Shows a permissions dialog whose title and content can be replaced by titleText and contentText,
 * and which closes when its background or close icon is tapped. initViews looks up each view with
 * safe calls, so a missing view leaves its field null and its listener unset instead of throwing.
 * initData then copies any non-null text onto the views. Every click is reported with its view id
 * before it is routed.
 */
package com.zenrilio.findphone.notouch.widget

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseUiDialog
import com.zenrilio.findphone.notouch.util.EventReporter

class PermissionsDialog : BaseUiDialog(), View.OnClickListener {

    private var closeView: ImageView? = null

    private var yesView: TextView? = null

    private var dialogBgView: LinearLayout? = null

    private var noCloseView: LinearLayout? = null

    private var titleView: TextView? = null

    private var contentView: TextView? = null

    private var titleText: String? = null

    private var contentText: String? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_permissions_dialog
    }

    override fun initViews(view: View?) {
        closeView = view?.findViewById(R.id.iv_dialog_close)
        titleView = view?.findViewById(R.id.tv_dialog_title)
        contentView = view?.findViewById(R.id.tv_dialog_content)
        yesView = view?.findViewById(R.id.tv_dialog_yes)
        dialogBgView = view?.findViewById(R.id.ll_dialog_bg)
        noCloseView = view?.findViewById(R.id.ll_dialog_noclose)
        closeView?.setOnClickListener(this)
        yesView?.setOnClickListener(this)
        dialogBgView?.setOnClickListener(this)
        noCloseView?.setOnClickListener(this)
    }

    override fun initData() {
        // A null text keeps whatever the layout already shows; nothing in this class assigns
        // titleText or contentText.
        titleText?.let {
            titleView?.text = it
        }
        contentText?.let {
            contentView?.text = it
        }
    }

    override fun onClick(view: View?) {
        view?.let {
            EventReporter.reportResource(it.context,"PermissionsDialog",it.id)
        }
        // Only the background and the close icon dismiss the dialog from here.
        when (view?.id) {
            R.id.tv_dialog_yes -> {
            }

            R.id.ll_dialog_bg, R.id.iv_dialog_close -> {
                dismiss()
            }
        }
    }

    /**
     * Returns false so key events are not consumed here.
     */
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
