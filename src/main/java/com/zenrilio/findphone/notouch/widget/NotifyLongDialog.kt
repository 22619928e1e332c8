/*
 * Shows a centred dialog with a confirm button that calls the caller's callback and then closes,
 * and a cancel text that only closes. initViews binds the three views to this click handler and
 * restyles the close text as an underlined grey string. onStart sizes the window to 85% of the
 * screen width with content height. Each click is reported under the name NotifyDialog with its
 * view id before being handled.
 */
package com.zenrilio.findphone.notouch.widget

import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseUiDialog
import com.zenrilio.findphone.notouch.util.EventReporter

class NotifyLongDialog : BaseUiDialog(), View.OnClickListener {

    private lateinit var confirmView: TextView
    private lateinit var closeView: TextView
    private lateinit var backgroundLayout: LinearLayout

    private var buttonCallBack: NotifyButtonCallBack? = null


    override fun getLayoutId(): Int {
        return R.layout.layout_notify_long_dialog
    }

    override fun initViews(view: View?) {
        // The view must be non-null and contain all three ids, or the !! calls throw.
        confirmView = view?.findViewById<TextView>(R.id.tv_confirm)!!
        closeView = view.findViewById<TextView>(R.id.tv_close)!!
        backgroundLayout = view.findViewById<LinearLayout>(R.id.ll_dialog_bg)!!

        confirmView.setOnClickListener(this)
        closeView.setOnClickListener(this)
        backgroundLayout.setOnClickListener(this)

        // This replaces whatever text the layout gives tv_close with the cancel string.
        val cancelText = getString(R.string.cancel)
        val spannableString = SpannableString(cancelText)
        val underlineSpan = UnderlineSpan()
        // Both spans cover the whole string from 0 to its length. With EXCLUSIVE_EXCLUSIVE, text
        // inserted at either end would not take the styling.
        spannableString.setSpan(underlineSpan, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_C4C4C4)), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        closeView.text = spannableString
    }

    override fun initData() {
    }

    fun setButtonCallBack(onBtnCallBack: NotifyButtonCallBack) {
        buttonCallBack = onBtnCallBack
    }

    override fun onClick(view: View?) {
        view?.let {
            EventReporter.reportResource(it.context, "NotifyDialog", it.id)
        }
        // Background clicks are reported but fall through this when without any effect.
        when (view?.id) {
            R.id.tv_confirm -> {
                // The callback runs before dismiss, while the dialog is still showing. With no
                // callback set, confirm just closes.
                buttonCallBack?.onConfirm()
                dismiss()
            }

            R.id.tv_close -> {
                dismiss()
            }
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
     * Returning false defers every key to the dialog's default handling.
     */
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false

    interface NotifyButtonCallBack {
        fun onConfirm()
    }
}
