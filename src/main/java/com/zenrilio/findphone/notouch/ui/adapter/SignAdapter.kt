/*
 * Shows a strip of sign-in days from SignItem entries, with each cell styled by its type and given
 * an equal share of the screen width. A tap on any cell looks for the SIGN_TODAY entry. If there
 * is one, the sign-in is recorded, the list is rebuilt, the user is told, the day is reported and
 * a SoundItemEvent is posted. If there is none, only a toast is shown.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseRecyclerAdapter
import com.zenrilio.findphone.notouch.model.SignItem
import com.zenrilio.findphone.notouch.model.SoundItemEvent
import com.zenrilio.findphone.notouch.util.AppUtils
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.RxBus
import com.zenrilio.findphone.notouch.util.SignInHelper
import com.blankj.utilcode.util.ToastUtils

class SignAdapter(
    data: MutableList<SignItem>,
) : BaseRecyclerAdapter<SignItem>(data) {

    override fun getItemLayoutId(): Int = R.layout.item_sign_day

    override fun onHeaderCreated(view: View) {

    }

    override fun bindItem(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        val tvItemSign = holder.itemView.findViewById<TextView>(R.id.tv_item_sign)
        val ivSignSign = holder.itemView.findViewById<ImageView>(R.id.iv_sign_sign)
        val llItemSign = holder.itemView.findViewById<LinearLayout>(R.id.ll_item_sign_bg)
        val llSign = holder.itemView.findViewById<LinearLayout>(R.id.ll_item_sign)
        tvItemSign.text = item.name
        ivSignSign.setImageResource(item.res)
        // SIGN_TODAY falls into the else branches, so today's cell gets the unsigned background
        // with the highlighted FAC958 text.
        if (item.type == SignItem.SIGN_HAS) {
            llItemSign.background = llItemSign.context.getDrawable(R.drawable.ic_sign_hassign_bg)
        } else {
            llItemSign.background = llItemSign.context.getDrawable(R.drawable.ic_sign_nosign_bg)
        }
        if (item.type == SignItem.SIGN_NOT) {
            tvItemSign.setTextColor(tvItemSign.context.getColor(R.color.color_D9D9D9))
        } else {
            tvItemSign.setTextColor(tvItemSign.context.getColor(R.color.color_FAC958))
        }
        val screenWidth = AppUtils.getScreenWidth(llSign.context)
        // The division is integer. Example: a 1080 px screen with 7 items gives 154 px per cell,
        // and 2 px are left over.
        llSign.layoutParams.width = screenWidth / items.size
        // The listener sits on every cell, so tapping any day, not just today's, tries the
        // sign-in.
        llItemSign.setOnClickListener {
            // Index of the first item with type 1, or -1 if there is none
            var check = -1
            for ((index, signItem) in items.withIndex()) {
                if (signItem.type == SignItem.SIGN_TODAY) {
                    check = index
                    break
                }
            }

            if (check >= 0) {
                // The sign-in is recorded before the list is rebuilt, so buildSignItems can
                // reflect today's new state.
                SignInHelper.recordSignIn()

                setItems(SignInHelper.buildSignItems())
                notifyDataSetChanged()

                ToastUtils.showShort(R.string.check_in_successful)

                // The report uses the 1-based day. Example: a SIGN_TODAY entry at index 2 reports
                // day 3.
                EventReporter.reportSign(check + 1)

                RxBus.post(SoundItemEvent())

            } else {
                ToastUtils.showShort(R.string.continuous_check_ins)
            }
        }
    }
}
