/*
 * Pages a caller-supplied fragment list in a ViewPager2. The fragments property must be assigned
 * before the pager queries the count or creates a page.
 */
package com.zenrilio.findphone.notouch.ext

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    lateinit var fragments: ArrayList<Fragment>

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
