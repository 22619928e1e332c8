/*
 * Shows the update prompt as a dialog and hands the confirm tap to whoever registered an
 * UpdateListener. Closing is left to the later button, the back key or an outside tap, unless the
 * dialog is forced. Every click is reported through EventReporter before it is acted on.
 */
package com.zenrilio.findphone.notouch.widget

import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseUiDialog
import com.zenrilio.findphone.notouch.util.EventReporter

/**
 * Asks the user to update. A forced dialog has no close button and cannot be dismissed, so the
 * app can only be used after updating.
 */
class UpdateDialog(private val forced: Boolean = false) : BaseUiDialog(), View.OnClickListener {

    private var updateListener: UpdateListener? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_update_dialog
    }

    override fun initViews(view: View?) {
        // Forced dialogs turn off cancelling, so back and outside taps cannot close them.
        isCancelable = !forced
        // A null view, or a layout without either id, throws here.
        val confirmView = view?.findViewById<TextView>(R.id.tv_confirm)!!
        val laterView = view.findViewById<TextView>(R.id.tv_later)!!
        confirmView.setOnClickListener(this)
        laterView.setOnClickListener(this)
        laterView.visibility = if (forced) View.GONE else View.VISIBLE
    }

    override fun initData() {
    }

    fun setUpdateListener(listener: UpdateListener) {
        updateListener = listener
    }

    override fun onClick(view: View?) {
        view?.let {
            EventReporter.reportResource(it.context, "UpdateDialog", it.id)
        }
        when (view?.id) {
            R.id.tv_later -> dismiss()
            R.id.tv_confirm -> {
                updateListener?.onUpdateClick()
                // A forced dialog stays up after confirm, so returning without updating still
                // blocks the app.
                if (!forced) dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            // The width is 85% of the screen, so 1080 px gives 918 px; the height follows the
            // content.
            it.setLayout((it.context.resources.displayMetrics.widthPixels * 0.85).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.CENTER)
            it.setWindowAnimations(R.style.DialogAnimation)
        }
    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false

    interface UpdateListener {
        fun onUpdateClick()
    }
}
