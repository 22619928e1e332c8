// Stand-in for MagicIndicator's navigator adapter (library not served): supplies the tab count, tab views and indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context

/**
 * Unlike the real adapter, getIndicator may not return null here and there is no
 * notifyDataSetChanged().
 */
abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView
    abstract fun getIndicator(context: Context): IPagerIndicator
}
