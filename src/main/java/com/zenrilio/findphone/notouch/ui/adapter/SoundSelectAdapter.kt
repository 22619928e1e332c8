/*
 * Shows sound choices as square grid tiles, marks the chosen one with a tick and reports taps to a
 * SoundSelectListener. Binding reads each entry of items as a VoiceItem. It sizes the tile from
 * the screen width and shows a VIP badge on locked music. A tap calls the listener, stores the
 * position and rebinds every row. An ad row type is also handled, but getItemViewType returns 2
 * for each position, so only sound tiles are built.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.AppUtils
import com.zenrilio.findphone.notouch.util.SignInHelper
import com.zenrilio.findphone.notouch.util.VoiceItem
import app.ads.model.BannerAdBase
import app.ads.model.NativeAdView2

class SoundSelectAdapter(
    private var items: List<Any>,
    private val lifecycleOwner: LifecycleOwner,
    private val nativeAdList:MutableList<NativeAdView2>,
    private val bannerAdList:MutableList<BannerAdBase>,
    private var listener: SoundSelectListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val AD_INTERVAL = 8
    }

    private var selectedPosition: Int = -1 // Vị trí item được chọn

    /**
     * Replaces the list without notifying the RecyclerView, so callers must notify afterwards for
     * the rows to show the new list.
     */
    fun setItems(items: List<Any>) {
        this.items = items
    }

    /**
     * Only stores the index, so set it before the list is shown or rebind afterwards for the tick
     * to move.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getItemViewType(position: Int): Int {
        return 2 // Item sound
    }

    /**
     * Type 1 builds an ad row whose holder starts loading its ad when constructed; any other type
     * builds a plain sound tile.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            val view = inflater.inflate(R.layout.layout_main_sound_ad, parent, false)
            LinearViewHolder(view, lifecycleOwner, nativeAdList, bannerAdList)
        } else {
            val view = inflater.inflate(R.layout.item_sound, parent, false)
            GridViewHolder(view)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ad rows only toggle visibility here: hidden once sign-in has finished, shown otherwise.
        if (holder is LinearViewHolder) {
            if(SignInHelper.hasFinishedSignIn()) {
                holder.adContainer.visibility = View.GONE
            } else {
                holder.adContainer.visibility = View.VISIBLE
            }
        } else if (holder is GridViewHolder) {
            // Every entry bound here must be a VoiceItem, or the cast throws.
            val soundItem = items[position] as VoiceItem

            val parent = holder.itemView.findViewById<ConstraintLayout>(R.id.ll_item_sound)
            val ivIcon = holder.itemView.findViewById<ImageView>(R.id.iv_item_sound)
            val tvName = holder.itemView.findViewById<TextView>(R.id.tv_item_sound)
            val ivVip = holder.itemView.findViewById<ImageView>(R.id.iv_item_sound_vip)
            val ivSelect = holder.itemView.findViewById<ImageView>(R.id.iv_item_sound_select)

            ivIcon.setImageResource(soundItem.icon)
            tvName.text = holder.itemView.context.getText(soundItem.nameRes)
            // Type 2 items keep the VIP badge until music is unlocked.
            if(soundItem.type == 2 && !SignInHelper.isMusicUnlocked()) {
                ivVip.visibility = View.VISIBLE
            } else {
                ivVip.visibility = View.GONE
            }
            //tính toán width cho item theo 3 cột: (width màn hình - 60dp) / 3
            parent.layoutParams.width = ((AppUtils.getScreenWidth(parent.context) - AppUtils.dpToPx(60f)).toInt()) / 3
            // Height reuses the width formula, so tiles are square; for example, a 1080 px screen
            // where 60dp is 180 px gives (1080 - 180) / 3 = 300 px each way.
            parent.layoutParams.height = ((AppUtils.getScreenWidth(parent.context) - AppUtils.dpToPx(60f)).toInt()) / 3

            if (selectedPosition == position) {
                ivSelect.visibility = View.VISIBLE
            } else {
                ivSelect.visibility = View.GONE
            }

            // position is captured at bind time; the listener hears the item before
            // selectedPosition changes, and the full rebind clears the tick from the previous
            // tile.
            parent.setOnClickListener {
                listener?.onSoundSelected(soundItem)
                selectedPosition = position
                notifyDataSetChanged()
            }
        }
    }

    class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class LinearViewHolder(
        itemView: View,
        private val lifecycleOwner: LifecycleOwner,
        private val nativeAdList:MutableList<NativeAdView2>,
        private val bannerAdList:MutableList<BannerAdBase>
    ) : RecyclerView.ViewHolder(itemView) {
        val adContainer: FrameLayout = itemView.findViewById(R.id.fl_main_top_ad)

        /**
         * Runs once per holder: config key "soundSelect" picks a native ad, else a banner, loaded
         * into adContainer using the lists shared from the adapter.
         */
        init {
            if(AppConfigHelper.isNativeAd("soundSelect")) {
                AdUtils.initNativeAd(lifecycleOwner, adContainer.context, nativeAdList, AppConfigs.nativeAdConfig.soundSelect, adContainer)
            } else {
                AdUtils.initBannerAd(lifecycleOwner, adContainer.context, bannerAdList, AppConfigs.bannerAdConfig.soundSelect, adContainer)
            }
        }
    }

    // Interface để callback khi click item
    interface SoundSelectListener {
        fun onSoundSelected(item: VoiceItem)
    }
}
