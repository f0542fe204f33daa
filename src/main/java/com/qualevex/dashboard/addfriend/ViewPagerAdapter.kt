/*
 * Backs a ViewPager with two parallel lists, fragments and titles, which addFragment grows
 * together so that index i gives both a page and its tab title. Each add notifies the pager, and
 * the page count is the size of the fragment list.
 */
package com.qualevex.dashboard.addfriend

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import java.util.ArrayList

class ViewPagerAdapter(
    val context: Context?,
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {
    val fragments: MutableList<Fragment> = ArrayList()
    private val titles: MutableList<String> = ArrayList()

    @Synchronized
    fun addFragment(
        fragment: Fragment,
        title: String
    ) {
        fragments.add(fragment)
        titles.add(title)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
