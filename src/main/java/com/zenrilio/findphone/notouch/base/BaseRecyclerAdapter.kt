/*
 * Adapts a list to a RecyclerView, with an optional header row placed before the items when
 * headerLayoutId is nonzero. Subclasses supply the item layout and bindItem. They receive the
 * inflated header view once through onHeaderCreated, and the header is never bound after that.
 */
package com.zenrilio.findphone.notouch.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<T>(private var itemList: List<T>, private val headerLayoutId: Int = 0) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The rows, the same list getItems() returns.
     */
    @get:JvmName("rows")
    val items: List<T> get() = itemList

    fun getItems(): List<T> {
        return itemList
    }

    /**
     * This only swaps the reference; no notify call is made here.
     */
    fun setItems(items: List<T>) {
        this.itemList = items
    }

    override fun getItemCount(): Int {
        return items.size + if (headerLayoutId != 0) 1 else 0
    }

    /**
     * View type 0 is the header and 1 is every item row, and type 0 is returned only when a header
     * exists.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && headerLayoutId != 0) 0 else 1
    }

    /**
     * For example, with a header and three items getItemCount is 4, and adapter position 2 binds
     * item index 1.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                // Item positions are shifted by one when a header is shown
                bindItem(holder, if (headerLayoutId != 0) position - 1 else position)
            }

        }
    }

    abstract fun bindItem(holder: ItemViewHolder, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            0 -> HeaderViewHolder(layoutInflater.inflate(headerLayoutId, parent, false))
            else -> ItemViewHolder(layoutInflater.inflate(getItemLayoutId(), parent, false))
        }
    }

    @LayoutRes
    abstract fun getItemLayoutId(): Int

    abstract fun onHeaderCreated(view: View)

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            onHeaderCreated(view)
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)


}
