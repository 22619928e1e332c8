/*
 * Lists uninstall options as single-choice radio rows and exposes which one the user picked.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseRecyclerAdapter
import com.zenrilio.findphone.notouch.model.UninstallItem

class UninstallAdapter(
    items: List<UninstallItem>,
) : BaseRecyclerAdapter<UninstallItem>(items) {

    /**
     * Stays -1 until the user taps a row, so callers of getSelectedPosition must handle no choice.
     */
    private var selectedPosition: Int = -1

    fun getSelectedPosition(): Int = selectedPosition

    override fun getItemLayoutId(): Int = R.layout.item_uninstall

    override fun bindItem(holder: ItemViewHolder, position: Int) {
        val item = getItems()[position]

        val tvItemName = holder.itemView.findViewById<TextView>(R.id.tv_item_uninstall)
        val radioButton = holder.itemView.findViewById<RadioButton>(R.id.rb_item_uninstall)
        val llItem = holder.itemView.findViewById<LinearLayout>(R.id.ll_item_uninstall)

        // Each bind recomputes the check from selectedPosition, so a recycled row does not keep an
        // old tick.
        radioButton.isChecked = (position == selectedPosition)
        tvItemName.text = tvItemName.context.getText(item.name)

        // The radio button and the whole row both select this position; rebinding every row
        // unchecks the previous choice.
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
