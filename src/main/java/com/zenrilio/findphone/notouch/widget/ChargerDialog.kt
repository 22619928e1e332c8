/*
 * Shows a centred dialog whose confirm button only closes it. initViews binds the confirm text and
 * the background container from the given view to this click handler. onStart then sizes the
 * window to 85% of the screen width with content height and sets the enter and exit animation.
 * Every click is reported with its view id before it is handled.
 */
package com.zenrilio.findphone.notouch.widget

import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseUiDialog
import com.zenrilio.findphone.notouch.util.EventReporter

class ChargerDialog : BaseUiDialog(), View.OnClickListener {

    private lateinit var confirmView: TextView
    private lateinit var backgroundLayout: LinearLayout

    private var buttonCallBack: ChargerButtonCallBack? = null


    override fun getLayoutId(): Int {
        return R.layout.layout_charger_dialog
    }

    override fun initViews(view: View?) {
        // A null view or a missing id throws here, so the layout must contain both ids.
        confirmView = view?.findViewById<TextView>(R.id.tv_confirm)!!
        backgroundLayout = view.findViewById<LinearLayout>(R.id.ll_dialog_bg)!!

        confirmView.setOnClickListener(this)
        backgroundLayout.setOnClickListener(this)
    }

    override fun initData() {

    }

    fun setButtonCallBack(onBtnCallBack: ChargerButtonCallBack) {
        buttonCallBack = onBtnCallBack
    }

    override fun onClick(view: View?) {
        view?.let {
            EventReporter.reportResource(it.context, "ChargerDialog", it.id)
        }
        // Clicks on the background are reported but match no branch, so nothing else happens.
        when (view?.id) {
            R.id.tv_confirm -> {
                dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            // Example: a 1080-pixel-wide screen gives a 918-pixel-wide dialog.
            val width = (it.context.resources.displayMetrics.widthPixels * 0.85).toInt()
            val height = WindowManager.LayoutParams.WRAP_CONTENT
            it.setLayout(width, height)
            it.setGravity(Gravity.CENTER)
            it.setWindowAnimations(R.style.DialogAnimation)
        }
    }

    /**
     * Returning false leaves every key event, including back, to the dialog's default handling.
     */
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false

    interface ChargerButtonCallBack {

    }
}
