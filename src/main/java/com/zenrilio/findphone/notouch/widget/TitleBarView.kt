/*
 * Inflates the title bar layout into this view, routes all three buttons to its onClick, and after
 * reporting each click forwards it to a TitleBarListener. Reports carry the page tag set with the
 * title, so until setTitle or setup runs the tag is empty. The right side has two mutually
 * exclusive forms, an icon and a text, and the show methods switch between them.
 */
package com.zenrilio.findphone.notouch.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.util.EventReporter

/**
 * Screen title bar: a back button on the left, the title, and a right action that stays hidden
 * until a screen shows it. Clicks are reported under the page tag given with the title.
 */
class TitleBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RelativeLayout(context, attrs), View.OnClickListener {

    private val leftButton: ImageView
    private val titleView: TextView
    private val rightButton: ImageView
    private val rightText: TextView
    private var listener: TitleBarListener? = null
    /**
     * Empty until setTitle or setup sets it.
     */
    private var pageTag: String = ""

    init {
        inflate(context, R.layout.titlebar_layout, this)
        leftButton = findViewById(R.id.p_title_bar_left_btn)
        titleView = findViewById(R.id.p_title_bar_title)
        rightButton = findViewById(R.id.p_title_bar_right_btn)
        rightText = findViewById(R.id.p_title_bar_right_tv)
        // All three buttons share this view as their listener; onClick tells them apart by id.
        leftButton.setOnClickListener(this)
        rightButton.setOnClickListener(this)
        rightText.setOnClickListener(this)
        // Both right actions start hidden until a show method is called.
        rightButton.visibility = View.GONE
        rightText.visibility = View.GONE
    }

    /**
     * Replaces any earlier listener; with none set, clicks are still reported but nothing else
     * happens.
     */
    fun setITitleBar(l: TitleBarListener) {
        listener = l
    }

    fun setTitle(@StringRes titleRes: Int, tag: String) {
        setTitle(context.getString(titleRes), tag)
    }

    fun setTitle(title: String, tag: String) {
        titleView.text = title
        pageTag = tag
    }

    fun setup(title: String, tag: String) {
        setTitle(title, tag)
    }

    /**
     * 0 removes the left button.
     */
    fun setLeftBtnDrawable(resId: Int) {
        if (resId == 0) {
            leftButton.visibility = View.GONE
        } else {
            leftButton.setImageResource(resId)
            leftButton.visibility = View.VISIBLE
        }
    }

    /**
     * Same as showDefaultRightButton: the icon is shown and the text is hidden.
     */
    fun showRightButton() {
        showDefaultRightButton()
    }

    fun showDefaultRightButton() {
        rightText.visibility = View.GONE
        rightButton.visibility = View.VISIBLE
    }

    fun showCustomRightButton() {
        rightButton.visibility = View.GONE
        rightText.visibility = View.VISIBLE
    }

    /**
     * Brings the bar to its editing state: the right (save) action is shown.
     */
    fun refresh() {
        showDefaultRightButton()
    }

    override fun onClick(v: View) {
        // The click is reported before the listener runs, with the clicked view's id as the
        // resource.
        EventReporter.reportResource(context, pageTag, v.id)
        if (v.id == R.id.p_title_bar_left_btn) {
            listener?.onTitleLeftClick()
        } else {
            // The right icon and the right text both call onTitleRightClick, so the listener
            // cannot tell which one was tapped.
            listener?.onTitleRightClick()
        }
    }

    interface TitleBarListener {
        fun onTitleLeftClick()
        fun onTitleRightClick()
    }
}
