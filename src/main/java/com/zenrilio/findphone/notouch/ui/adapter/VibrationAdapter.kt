/*
 * Lists vibration options as single-choice radio rows; the caller can preset selectedPosition, and
 * taps update it.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseRecyclerAdapter
import com.zenrilio.findphone.notouch.model.VibrationItem

class VibrationAdapter(
    items: List<VibrationItem>,
) : BaseRecyclerAdapter<VibrationItem>(items) {

    /**
     * -1 means no option is chosen. Setting it does not rebind, so set it before the
     * list is shown.
     */
    var selectedPosition: Int = -1

    override fun getItemLayoutId(): Int = R.layout.item_setting_vibration

    override fun bindItem(holder: ItemViewHolder, position: Int) {
        val item = getItems()[position]

        val tvItemName = holder.itemView.findViewById<TextView>(R.id.tv_item_setting_vibration)
        val radioButton = holder.itemView.findViewById<RadioButton>(R.id.rb_item_setting_vibration)
        val llItem = holder.itemView.findViewById<LinearLayout>(R.id.ll_item_setting_vibration)

        // Checked state comes only from selectedPosition on each bind, so a preset value shows
        // once rows are bound.
        radioButton.isChecked = (position == selectedPosition)
        tvItemName.text = tvItemName.context.getText(item.name)

        // Tapping either the radio button or the row records the position and rebinds all rows,
        // moving the check to the new option; no listener is told, so callers read
        // selectedPosition afterwards.
        radioButton.setOnClickListener {
            selectedPosition = position
            notifyDataSetChanged()
        }

        llItem.setOnClickListener {
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    override fun onHeaderCreated(view: View) {
    }
}
