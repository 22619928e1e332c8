/*
 * Asks the user to rate with a star bar, then confirms, submits a rating with written feedback, or
 * cancels, and passes each outcome to a RatingListener. Moving the bar swaps between the low-star
 * and high-star sections and their prompt text, with 4 stars as the split. Submitting needs
 * non-blank feedback; otherwise a warning appears, and typing any non-blank text hides it again.
 * The dialog type only changes the close label, and onStart sizes the window and blocks dismissal
 * by outside touch.
 */
package com.zenrilio.findphone.notouch.widget

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseUiDialog
import com.zenrilio.findphone.notouch.util.EventReporter

/**
 * dialogType 2 relabels tv_close as the don't-show-again text; any other value, including the
 * default 1, keeps the layout's label.
 */
class RatingDialog(private var dialogType: Int = 1) : BaseUiDialog(), View.OnClickListener {

    private lateinit var closeView: TextView

    private lateinit var confirmView: TextView

    private lateinit var submitView: TextView

    private lateinit var dialogBgView: LinearLayout

    private lateinit var dialogCenterView: LinearLayout

    private lateinit var lowStartView: LinearLayout

    private lateinit var highStartView: LinearLayout

    private lateinit var ratingCloseView: ImageView

    private lateinit var promptView: TextView

    private lateinit var warmView: TextView

    private lateinit var ratingBar: CustomRatingBar

    private lateinit var ratingEdit: EditText

    private var callback: RatingListener? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_rating_dialog
    }

    override fun initViews(view: View?) {
        closeView = view?.findViewById<TextView>(R.id.tv_close)!!
        confirmView = view.findViewById(R.id.tv_confirm)
        submitView = view.findViewById(R.id.tv_submit)
        promptView = view.findViewById(R.id.tv_rating_prompt)
        warmView = view.findViewById(R.id.tv_rating_warm)
        dialogBgView = view.findViewById(R.id.ll_dialog_bg)
        dialogCenterView = view.findViewById(R.id.ll_dialog_center)
        ratingCloseView = view.findViewById(R.id.iv_rating_close)
        ratingBar = view.findViewById(R.id.crb)
        ratingEdit = view.findViewById(R.id.et_rating)
        lowStartView = view.findViewById(R.id.ll_low_start)
        highStartView = view.findViewById(R.id.ll_high_start)
        if (dialogType == 2) {
            closeView.text = getText(R.string.dont_show_again)
        }
        closeView.setOnClickListener(this)
        confirmView.setOnClickListener(this)
        submitView.setOnClickListener(this)
        ratingCloseView.setOnClickListener(this)
        dialogBgView.setOnClickListener(this)
        dialogCenterView.setOnClickListener(this)
        // The bar starts at 5 before the listener is attached, so showRatingPrompt does not run
        // for this first value and the starting section comes from the layout.
        ratingBar.setRating(5)
        ratingBar.setOnRatingBarChangeListener { rating ->
            showRatingPrompt(rating)
        }
        ratingEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Blank or whitespace-only text returns early, so this watcher only ever hides the
                // warning; only a blank submit shows it again.
                val content = editable.toString().trim()
                if (content.isEmpty()) {
                    return
                }
                warmView.visibility = View.INVISIBLE
            }
        })
    }

    override fun initData() {

    }

    fun setCallback(onBtnCallBack: RatingListener) {
        callback = onBtnCallBack
    }

    override fun onClick(view: View?) {
        view?.let {
            EventReporter.reportResource(it.context,"RatingDialog",it.id)
        }
        when (view?.id) {
            // Both close controls call onCancel before dismissing, so the listener hears about the
            // cancel while the dialog is still showing.
            R.id.tv_close, R.id.iv_rating_close -> {
                callback?.onCancel()
                dismiss()
            }

            R.id.tv_confirm -> {
                callback?.onConfirm()
                dismiss()
            }

            R.id.tv_submit -> {
                // The blank check uses the trimmed text, but the untrimmed text is passed on, so "
                // ok " is submitted with its spaces. The dialog stays open while the warning
                // shows.
                val content = ratingEdit.text.toString()
                if (content.trim().isEmpty()) {
                    warmView.visibility = View.VISIBLE
                    return
                }
                callback?.onSubmit(ratingBar.getRating(), content)
                dismiss()
            }
        }
    }

    /**
     * Ratings of 4 and above show the high-star section and the committed prompt. A rating of 3 or
     * below, for example 2, shows the low-star section and the issues prompt.
     */
    private fun showRatingPrompt(rating: Int) {
        if (rating >= 4) {
            lowStartView.visibility = View.GONE
            highStartView.visibility = View.VISIBLE
            promptView.text = getText(R.string.we_are_committed_to)
        } else {
            lowStartView.visibility = View.VISIBLE
            highStartView.visibility = View.GONE
            promptView.text = getText(R.string.have_any_issues)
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
        // Set on each start, so tapping outside the window does not cancel this dialog.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    interface RatingListener {
        fun onConfirm()

        fun onSubmit(rating: Int,content:String)

        fun onCancel()
    }
}
