/*
 * Acts as a touch catcher with its title bar hidden and a transparent root background. The first
 * touch finishes it, opens CloseActivity with the SINGLE_TOP and CLEAR_TASK flags, and stops the
 * alerts through FindPhoneManager.
 */
package com.zenrilio.findphone.notouch.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.FindPhoneManager

class NotTouchActivity : BaseActivty() {
    override fun getLayoutId(): Int {
        return R.layout.activity_not_touch
    }

    override fun initViews(savedInstanceState: Bundle?) {
        hideTitleBarContainer()
        rootLayout?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun initListeners() {
    }

    override fun initData() {
    }

    /**
     * onTouchEvent runs for each touch event (down, move, up); only the first one, before finish,
     * opens CloseActivity.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isFinishing) return super.onTouchEvent(ev)
        finish()
        val intent = Intent(this, CloseActivity::class.java)
        intent.setFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(intent)
        // Runs once, because later events return early at the isFinishing check.
        FindPhoneManager.stopAlerts()
        return super.onTouchEvent(ev)
    }
}
