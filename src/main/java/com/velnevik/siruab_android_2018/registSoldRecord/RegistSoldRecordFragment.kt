/*
 * Hosts the three registration steps (base data, QR code and send) as swipeable pages in a
 * ViewPager, with a TabLayout tab bar wired to it.
 */
package com.velnevik.siruab_android_2018.registSoldRecord

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.services.adapter.TabAdapter

class RegistSoldRecordFragment : Fragment() {

    /**
     * This order sets the tab order and must match the entries of R.array.regTitle by index.
     */
    private val fragmentList = listOf<Fragment>(RegistBaseDataFragment(),RegistQRCodeFragment(),RegistSendFragment())

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.component_tab_viewpage, container, false)

        val tabTitle = resources.getStringArray(R.array.regTitle)

        // childFragmentManager is used because the pages are fragments nested inside this one.
        val adapter = TabAdapter(
                childFragmentManager)

        // regTitle needs at least as many entries as fragmentList, or indexing it throws.
        for (index in fragmentList.indices){
            adapter.addFragment(fragmentList[index],tabTitle[index])
        }

        val viewpage = view.findViewById<ViewPager>(R.id.viewpage)
        viewpage.adapter = adapter

        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(view.findViewById<ViewPager>(R.id.viewpage))
        return view
    }

}
