/*
 * Offers a reward with a confirm button and a later button, and reports the confirm choice to a
 * RewardListener. initViews makes the dialog non-cancelable and binds the buttons and background
 * to one onClick, which reports every click with its view id. tv_later dismisses, while tv_confirm
 * only calls the listener and leaves the dialog open; this class does not dismiss it on confirm.
 */
package com.zenrilio.findphone.notouch.widget

import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseUiDialog
import com.zenrilio.findphone.notouch.util.EventReporter

class RewardDialog : BaseUiDialog(), View.OnClickListener {

    private lateinit var laterView: TextView

    private lateinit var confirmView: TextView

    private lateinit var dialogBgView: LinearLayout

    private var callback: RewardListener? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_reward_dialog
    }

    override fun initViews(view: View?) {
        // With isCancelable false, back presses and outside touches do not close the dialog, so
        // within this class only tv_later calls dismiss.
        isCancelable = false
        laterView = view?.findViewById<TextView>(R.id.tv_later)!!
        confirmView = view.findViewById(R.id.tv_confirm)
        dialogBgView = view.findViewById(R.id.ll_dialog_bg)
        laterView.setOnClickListener(this)
        confirmView.setOnClickListener(this)
        dialogBgView.setOnClickListener(this)
    }

    override fun initData() {

    }

    fun setCallback(onBtnCallBack: RewardListener) {
        callback = onBtnCallBack
    }

    override fun onClick(view: View?) {
        view?.let {
            EventReporter.reportResource(it.context,"RewardDialog",it.id)
        }
        when (view?.id) {
            R.id.tv_later -> {
                dismiss()
            }

            // No dismiss here; with no listener set, a confirm click does nothing beyond the
            // report.
            R.id.tv_confirm -> {
                callback?.onConfirm()
            }
        }
    }

    override fun onStart() {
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

    interface RewardListener {
        fun onConfirm()
    }
}
