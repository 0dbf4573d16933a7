package com.sa.apps.silk.view.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of fragments with titles. The legacy constructor keeps the setUserVisibleHint calls the
 * pages load on. Each added page gets an item id of its own, so the pager's fragment tags never
 * bring back an earlier page: with POSITION_NONE a cleared and refilled adapter shows new pages.
 */
@Suppress("DEPRECATION")
class TabsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()
    private val ids = ArrayList<Long>()

    fun addFrag(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
        ids.add(nextId++)
    }

    fun clearFragments() {
        fragments.clear()
        titles.clear()
        ids.clear()
    }

    override fun getCount() = fragments.size

    override fun getItem(position: Int) = fragments[position]

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun getItemId(position: Int) = ids[position]

    override fun getItemPosition(`object`: Any) = POSITION_NONE

    private companion object {
        var nextId = 0L
    }
}
