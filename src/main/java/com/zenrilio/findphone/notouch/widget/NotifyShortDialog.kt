/*
 * Shows a short notice with a confirm button and an underlined grey cancel link, and tells a
 * registered listener only about confirmation. initViews binds the three clickable views to this
 * one onClick and builds the styled cancel label. Every click is first reported with its view id.
 * After that, tv_confirm calls the listener and dismisses, tv_close only dismisses, and the
 * background is only reported.
 */
package com.zenrilio.findphone.notouch.widget

import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseUiDialog
import com.zenrilio.findphone.notouch.util.EventReporter

class NotifyShortDialog : BaseUiDialog(), View.OnClickListener {

    private lateinit var confirmView: TextView

    private lateinit var closeView: TextView

    private lateinit var dialogBgView: LinearLayout

    private var callback: NotifyShortListener? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_notify_short_dialog
    }

    override fun initViews(view: View?) {
        // The !! throws if the root view is null; after it, view is smart-cast to non-null, so the
        // next lines call findViewById without a safe call.
        confirmView = view?.findViewById<TextView>(R.id.tv_confirm)!!
        closeView = view.findViewById(R.id.tv_close)
        dialogBgView = view.findViewById(R.id.ll_dialog_bg)
        confirmView.setOnClickListener(this)
        closeView.setOnClickListener(this)
        dialogBgView.setOnClickListener(this)
        val text = getString(R.string.cancel)
        val spannableString = SpannableString(text)
        val underlineSpan = UnderlineSpan()
        // Both spans cover the whole label, from 0 to its length; with EXCLUSIVE_EXCLUSIVE, text
        // later inserted at either edge would take neither the underline nor the colour.
        spannableString.setSpan(underlineSpan, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.color_C4C4C4))
        spannableString.setSpan(colorSpan, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        closeView.text = spannableString
    }

    override fun initData() {

    }

    /**
     * Holds one listener, and a later call replaces the earlier one; with none set, a confirm
     * click still dismisses.
     */
    fun setCallback(onBtnCallBack: NotifyShortListener) {
        callback = onBtnCallBack
    }

    override fun onClick(view: View?) {
        view?.let {
            EventReporter.reportResource(it.context,"NotifyShortDialog",it.id)
        }
        when (view?.id) {
            R.id.tv_confirm -> {
                callback?.onConfirm()
                dismiss()
            }

            R.id.tv_close -> {
                dismiss()
            }
        }
    }

    override fun onStart() {
        // After the base start, the window is set to 85% of the screen width, truncated to Int,
        // with the height wrapping the content; for example, a 1080 px wide screen gives 918 px.
        super.onStart()
        // 设置 Dialog 的大小
        dialog?.window?.let { window ->
            window.setLayout(
                (window.context.resources.displayMetrics.widthPixels * 0.85).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setGravity(Gravity.CENTER)
            window.setWindowAnimations(R.style.DialogAnimation)
        }
    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    interface NotifyShortListener {
        fun onConfirm()
    }
}
