/*
 * Shows sound choices as square cells on top of BaseRecyclerAdapter, which supplies the item list
 * and holder. A tap does not move the highlight; it only reports the item through
 * ItemSelectListener. The highlight moves when setSelectedItem is called, which looks the item up
 * and redraws all rows.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseRecyclerAdapter
import com.zenrilio.findphone.notouch.util.AppUtils
import com.zenrilio.findphone.notouch.util.SignInHelper
import com.zenrilio.findphone.notouch.util.VoiceItem

class SoundChooseAdapter(
    items: List<VoiceItem>,
    private var listener: ItemSelectListener?
) : BaseRecyclerAdapter<VoiceItem>(items) {

    /**
     * Position of the highlighted item, -1 for none; positions here equal list indices with no
     * offset.
     */
    private var selectedIndex = -1

    interface ItemSelectListener {
        fun onItemSelected(item: VoiceItem)
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_sound
    }
    override fun onHeaderCreated(view: View) {
    }
    override fun bindItem(holder: ItemViewHolder, position: Int) {
        val item = getItems()[position]

        val llItemSound = holder.itemView.findViewById<ConstraintLayout>(R.id.ll_item_sound)
        val screenWidth = AppUtils.getScreenWidth(llItemSound.context)
        // Each cell is a quarter of the screen width, so a 1080 px wide screen gives 270 px square
        // cells.
        val itemWidth = screenWidth / 4
        llItemSound.layoutParams.width = itemWidth
        llItemSound.layoutParams.height = itemWidth

        val ivItemSound = holder.itemView.findViewById<ImageView>(R.id.iv_item_sound)
        val ivItemSoundSelect = holder.itemView.findViewById<ImageView>(R.id.iv_item_sound_select)
        val ivItemSoundVip = holder.itemView.findViewById<ImageView>(R.id.iv_item_sound_vip)

        if(item.type == 2 && !SignInHelper.isMusicUnlocked()){
            ivItemSoundVip.visibility = View.VISIBLE
        }else{
            ivItemSoundVip.visibility = View.GONE
        }

        ivItemSound.setImageResource(item.iconRes)

        if(selectedIndex == position) {
            ivItemSoundSelect.visibility = View.VISIBLE
        }else{
            ivItemSoundSelect.visibility = View.GONE
        }

        // Taps on the item already highlighted are ignored; indexOf uses equality, so among equal
        // duplicates only the first match counts.
        llItemSound.setOnClickListener {
            if(selectedIndex != getItems().indexOf(item)){
                listener?.onItemSelected(item)
            }
        }
    }
    /**
     * Unlike setSelectedItem, this does not redraw.
     */
    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
    }
    fun setSelectedItem(item: VoiceItem) {
        // An item not in the list gives -1, so no cell is highlighted.
        selectedIndex = getItems().indexOf(item)
        notifyDataSetChanged()
    }
}
