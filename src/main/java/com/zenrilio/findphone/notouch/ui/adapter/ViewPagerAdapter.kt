/*
 * Supplies the two pages of a ViewPager2, home then settings, and keeps the fragment it last
 * created for each page.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zenrilio.findphone.notouch.ui.HomeFragment
import com.zenrilio.findphone.notouch.ui.SettingFragment

class ViewPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val mode: Int,
) : FragmentStateAdapter(fragmentActivity) {

    /**
     * Sized by getItemCount, so there are two slots, each null until createFragment fills it;
     * getFragment returns null before then.
     */
    private val fragments = MutableList<Fragment?>(itemCount) { null }

    override fun createFragment(position: Int): Fragment {
        val fragment = when (position) {
            0 -> HomeFragment.newInstance(mode)
            1 -> SettingFragment()
            else -> Fragment()
        }
        fragments[position] = fragment
        return fragment
    }

    override fun getItemCount(): Int = 2

    fun getFragment(position: Int): Fragment? {
        return fragments[position]
    }
}
