/*
 * A full-screen activity with a transparent background that shows the success layout and closes
 * when its got-it button is tapped.
 */
package com.zenrilio.findphone.notouch.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.EventReporter

class SuccessDialog : BaseActivty(), View.OnClickListener {

    private lateinit var gotItView: TextView

    override fun getLayoutId(): Int = R.layout.dialog_success

    override fun initViews(savedInstanceState: Bundle?) {
        hideTitleBarContainer()
        rootLayout?.setBackgroundColor(Color.TRANSPARENT)

        gotItView = findViewById(R.id.tv_got_it)
    }

    override fun initData() {
    }

    override fun initListeners() {
        gotItView.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Every click is reported with this screen's tag and the view's id before the id is acted
        // on.
        view?.let { EventReporter.reportResource(this, tag, it.id) }
        when (view?.id) {
            R.id.tv_got_it -> {
                finish()
            }
        }
    }
}
