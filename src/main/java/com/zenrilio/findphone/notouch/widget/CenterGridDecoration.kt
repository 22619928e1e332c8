/*
 * Gives each cell in a GridLayoutManager list left, right and bottom offsets so that fixed-width
 * cells sit centred in their columns.
 */
package com.zenrilio.findphone.notouch.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Centres each cell of a grid in its column: the room a fixed-width cell leaves in its column goes
 * half to its left and half to its right, and spacing goes below it. Items that span the whole row
 * are left as they are.
 */
class CenterGridDecoration(private val spacing: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        if (params.spanSize == spanCount) return
        val column = (parent.width - parent.paddingLeft - parent.paddingRight) / spanCount
        // Only a fixed pixel width leaves room; MATCH_PARENT and WRAP_CONTENT are negative, so
        // they get 0. For example, 1080 px with 3 columns gives a column of 360, so a 300 px cell
        // gets 30 left and 30 right.
        val room = if (params.width > 0) (column - params.width).coerceAtLeast(0) else 0
        outRect.left = room / 2
        // The right side takes the remainder so odd room is not lost: a room of 25 gives 12 left
        // and 13 right.
        outRect.right = room - room / 2
        outRect.bottom = spacing
    }
}
