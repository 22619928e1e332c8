/*
 * Shows a centred dialog that back presses and outside touches cannot cancel. It has a close
 * button that dismisses it, a confirm button handed to a caller-supplied callback, and a frame
 * that callers can fill through getAdContainer. initViews binds the views and the click handler,
 * and onStart sizes the window to 85% of the screen width. Each click is reported with its view id
 * before it is acted on.
 */
package com.zenrilio.findphone.notouch.widget

import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseUiDialog
import com.zenrilio.findphone.notouch.util.EventReporter

class ExitDialog : BaseUiDialog(), View.OnClickListener {

    private lateinit var closeView: TextView
    private lateinit var confirmView: TextView
    private lateinit var backgroundLayout: LinearLayout
    private var adContainer: FrameLayout? = null

    private var buttonCallBack: ExitButtonCallBack? = null


    override fun getLayoutId(): Int {
        return R.layout.layout_exit_dialog
    }

    override fun initViews(view: View?) {
        // With cancelling off, the close button is the only path in this class that dismisses the
        // dialog.
        isCancelable = false

        closeView = view?.findViewById<TextView>(R.id.tv_close)!!
        confirmView = view.findViewById<TextView>(R.id.tv_confirm)!!
        backgroundLayout = view.findViewById<LinearLayout>(R.id.ll_dialog_bg)!!
        // Looked up without !!, so a layout lacking this id leaves the container null instead of
        // throwing.
        adContainer = view.findViewById(R.id.ad_exit_container)

        closeView.setOnClickListener(this)
        confirmView.setOnClickListener(this)
        backgroundLayout.setOnClickListener(this)
    }

    override fun initData() {

    }

    /**
     * Returns null until initViews has run.
     */
    fun getAdContainer(): FrameLayout? {
        return adContainer
    }

    fun setButtonCallBack(onBtnCallBack: ExitButtonCallBack) {
        buttonCallBack = onBtnCallBack
    }

    override fun onClick(view: View?) {
        view?.let {
            EventReporter.reportResource(it.context, "ExitDialog", it.id)
        }
        when (view?.id) {
            R.id.tv_close -> {
                dismiss()
            }

            // Confirm does not dismiss; closing is left to the callback. With no callback set, the
            // tap does nothing beyond being reported.
            R.id.tv_confirm -> buttonCallBack?.onConfirm()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            val width = (it.context.resources.displayMetrics.widthPixels * 0.85).toInt()
            val height = WindowManager.LayoutParams.WRAP_CONTENT
            it.setLayout(width, height)
            it.setGravity(Gravity.CENTER)
            it.setWindowAnimations(R.style.DialogAnimation)
        }
    }

    /**
     * Returning false leaves key handling to the dialog's defaults.
     */
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false

    interface ExitButtonCallBack {
        fun onConfirm()
    }
}
