/*
 * Supplies the three pager tabs: positions 0, 1 and 2 create FragmentTab1, FragmentTab2 and
 * FragmentTab3, and getCount limits the positions to these three.
 */
package com.ralsanix.love.days

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class LoveCountViewPager(fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> FragmentTab1()
            1 -> FragmentTab2()
            2 -> FragmentTab3()
            else -> FragmentTab1()
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
