/*
 * Shows a single-choice list of flash options, each row a label and a radio button, with the
 * choice kept in selectedPosition. Tapping either the radio button or the row stores that row's
 * position and rebinds every row, and binding checks only the row whose position matches.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseRecyclerAdapter
import com.zenrilio.findphone.notouch.model.FlashItem

class FlashAdapter(items: List<FlashItem>) : BaseRecyclerAdapter<FlashItem>(items) {

    override fun getItemLayoutId(): Int {
        return R.layout.item_setting_flash
    }

    /**
     * Index of the chosen row; -1 matches no position, so nothing starts checked.
     */
    var selectedPosition = -1

    override fun bindItem(holder: ItemViewHolder, position: Int) {

        val item = items[position]
        val tvItem = holder.itemView.findViewById<TextView>(R.id.tv_item_setting_flash)
        val rbItem = holder.itemView.findViewById<RadioButton>(R.id.rb_item_setting_flash)
        val llItem = holder.itemView.findViewById<LinearLayout>(R.id.ll_item_setting_flash)

        // Set on every bind, not only when true, so a reused view that showed an earlier choice is
        // cleared.
        rbItem.isChecked = position == selectedPosition
        // item.name is passed to getText, so it holds a string resource id rather than the text
        // itself.
        tvItem.text = tvItem.context.getText(item.name)
        rbItem.setOnClickListener {
            onRadioClick(position, it)
        }
        llItem.setOnClickListener {
            onItemClick(position, it)
        }
    }

    override fun onHeaderCreated(view: View) {
    }

    // Handle RadioButton click events
    private fun onRadioClick(position: Int, view: View?) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    // Handle item click events
    private fun onItemClick(position: Int, view: View?) {
        selectedPosition = position
        notifyDataSetChanged()
    }
}
