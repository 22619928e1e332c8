/*
 * Shows voice languages as rows with a check mark on the chosen one and reports taps by index to a
 * LanguageSelectListener.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseRecyclerAdapter
import com.zenrilio.findphone.notouch.util.SupportedLanguage

class VoiceLanguageAdapter(
    items: List<SupportedLanguage>,
    private var listener: LanguageSelectListener?
) : BaseRecyclerAdapter<SupportedLanguage>(items) {

    private var selectedPosition: Int = -1 // Vị trí item được chọn

    /**
     * Does not rebind, so set it before the list is shown for the check mark to appear on the
     * first bind.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getItemLayoutId(): Int = R.layout.item_select_language

    override fun bindItem(holder: ItemViewHolder, position: Int) {
        val data = getItems()[position]

        val tvItem = holder.itemView.findViewById<TextView>(R.id.tv_item_select_language)
        val llItem = holder.itemView.findViewById<LinearLayout>(R.id.ll_item_select_language)
        val ivHasSelect = holder.itemView.findViewById<ImageView>(R.id.iv_has_select)

        if(selectedPosition == position) {
            ivHasSelect.visibility = View.VISIBLE
        } else {
            ivHasSelect.visibility = View.GONE
        }

        // folderName is passed to getText, so it must be a string resource id.
        tvItem.text = tvItem.context.getText(data.folderName)
        // The listener gets the index, not the item, and runs before selectedPosition changes; the
        // full rebind then hides the mark on the old row.
        llItem.setOnClickListener {
            listener?.onLanguageSelected(position)
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    override fun onHeaderCreated(view: View) {
    }

    // Interface để callback khi click item
    interface LanguageSelectListener {
        fun onLanguageSelected(position: Int)
    }
}
