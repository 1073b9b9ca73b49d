/*
 * Supplies a ViewPager with fragments and titles kept in two parallel lists that addFragment fills
 * together. Pages are never removed. When a page leaves the pager it is hidden, and when it is
 * needed again the same fragment is shown, so each fragment keeps its state. Fragments should be
 * added before the pager asks for the count.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup

class TabAdapter(private val fm: FragmentManager?) : FragmentPagerAdapter(fm) {
    /**
     * Index i of this list pairs with index i of mFragmentTitleList. Only addFragment changes
     * them, and it always appends one entry to each.
     */
    private val mFragmentList = ArrayList<Fragment>()
    private val mFragmentTitleList = ArrayList<String>()

    override fun getItem(postion: Int): Fragment {
        return mFragmentList[postion]
    }

    fun addFragment(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mFragmentTitleList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The parent adapter reuses the fragment it already holds for this position, or else adds
        // the fragment from getItem. Showing it here undoes the hide done in destroyItem.
        val fragment = super.instantiateItem(container, position) as Fragment
        fm?.beginTransaction()?.show(fragment)?.commit()
        return fragment
    }

    // Hides the fragment instead of destroying it
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The fragment is looked up in this adapter's own list by position, and the object the
        // pager passes in is not used.
        val fragment = mFragmentList[position]
        fm?.beginTransaction()?.hide(fragment)?.commit()
    }
}
