/*
 * Fills item_setting rows from SettingItem entries through BaseRecyclerAdapter, with each row
 * showing an icon and a name from a string resource. A tap hands the SettingItem itself to the
 * OnSettingClickListener.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseRecyclerAdapter
import com.zenrilio.findphone.notouch.model.SettingItem

class SettingAdapter(
    data: List<SettingItem>,
    private var listener: OnSettingClickListener?
) : BaseRecyclerAdapter<SettingItem>(data) {

    override fun getItemLayoutId(): Int = R.layout.item_setting

    override fun onHeaderCreated(view: View) {
    }

    override fun bindItem(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        val iv = holder.itemView.findViewById<ImageView>(R.id.iv_item_setting)
        val tv = holder.itemView.findViewById<TextView>(R.id.tv_item_setting)
        val ll = holder.itemView.findViewById<LinearLayout>(R.id.ll_item_setting)
        iv.setImageResource(item.iconRes)
        tv.text = tv.context.getText(item.name)
        // The item is captured when the row is bound, so the callback gets the object rather than
        // a position. With a null listener, a tap does nothing.
        ll.setOnClickListener {
            listener?.onSettingClick(item)
        }
    }

    interface OnSettingClickListener {
        fun onSettingClick(item: SettingItem)
    }

}
