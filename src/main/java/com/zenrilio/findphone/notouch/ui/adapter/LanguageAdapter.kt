/*
 * Shows SupportedLanguage entries as rows with an icon, a localized name and a radio button, and
 * keeps one chosen row in selectedPosition. A tap on a row or on its radio button passes the
 * position to the OnLanguageSelectedListener, stores it, then rebinds every row so only that row
 * stays checked. A Lottie hint animation is shown only while nothing has been chosen.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.util.SupportedLanguage

/**
 * The adapter does not watch items, so a caller that changes the list must notify the adapter
 * itself.
 */
class LanguageAdapter(
    val items: MutableList<SupportedLanguage>,
    private var listener: OnLanguageSelectedListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {}

    override fun getItemCount(): Int = items.size

    /**
     * -1 means no choice yet. Any other value is the adapter position of the checked row.
     */
    var selectedPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 0) {
            val view = inflater.inflate(R.layout.layout_main_sound_ad, parent, false)
            return LinearViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_language, parent, false)
            return GridViewHolder(view)
        }
    }

    /**
     * Every position reports type 1, which onCreateViewHolder maps to item_language and a
     * GridViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LinearViewHolder) {

        } else if (holder is GridViewHolder) {
            val item = items[position]
            val iv = holder.itemView.findViewById<ImageView>(R.id.iv_item_language)
            val tv = holder.itemView.findViewById<TextView>(R.id.tv_item_language)
            val ck = holder.itemView.findViewById<RadioButton>(R.id.rb_item_language)
            val ll = holder.itemView.findViewById<LinearLayout>(R.id.ll_item_language)
            val lottie = holder.itemView.findViewById<LottieAnimationView>(R.id.lottie_item_language)
            // Views are recycled, so the checked state and the Lottie visibility are set again on
            // every bind. Without this, a reused row would keep an old check or a stale animation.
            ck.isChecked = position == selectedPosition
            iv.setImageResource(item.icon)
            tv.text = tv.context.getText(item.folderName)

            lottie.visibility = View.GONE

            // With nothing selected yet, the item at position 3 shows the hint animation
            if (selectedPosition == -1 && position == 3) {
                lottie.visibility = View.VISIBLE
            }

            // The position is captured at bind time. notifyDataSetChanged rebinds every row, so
            // each click listener stays in step with the row it belongs to. The listener is called
            // before selectedPosition changes. A null listener still lets the selection move.
            // Example: tapping row 5 sets selectedPosition to 5, checks only row 5, and hides the
            // hint.
            ck.setOnClickListener {
                listener?.onLanguageSelected(position)
                selectedPosition = position
                notifyDataSetChanged()
            }
            ll.setOnClickListener {
                listener?.onLanguageSelected(position)
                selectedPosition = position
                notifyDataSetChanged()
            }
        }
    }

    class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class LinearViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val topAdLayout: FrameLayout? = itemView.findViewById(R.id.fl_main_top_ad)
    }

    /**
     * Only the adapter position is passed, so the receiver looks up items[position] itself.
     */
    interface OnLanguageSelectedListener {
        fun onLanguageSelected(position: Int)
    }
}
