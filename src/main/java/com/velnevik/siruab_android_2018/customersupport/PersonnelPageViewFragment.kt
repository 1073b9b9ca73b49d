package com.velnevik.siruab_android_2018.customersupport

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.PersonnelSupportViewModel
import com.velnevik.siruab_android_2018.services.adapter.TabAdapter
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService

/**
 * Staff support page: the waiting and in-process tabs of PersonnelSupportFragment. It loads the
 * support contexts and the requests/recommendations into the activity-scoped view model the tabs
 * read, and its options menu switches the tabs between the two kinds.
 */
class PersonnelPageViewFragment : Fragment() {

    private var viewModel: PersonnelSupportViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(PersonnelSupportViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_personnel_page, container, false)
        val tabLayout = view.findViewById<TabLayout>(R.id.personnel_page_tablayout)
        val viewPage = view.findViewById<ViewPager>(R.id.personnel_page_viewpager)

        // The child manager keeps these pages apart from the dealer page's pager in the same activity.
        val adapter = TabAdapter(childFragmentManager)
        // The tabs sit above the pager, not over it, so the lists need no top padding.
        val waiting = PersonnelSupportFragment.newInstance(context!!.getString(R.string.customer_support_waiting), 0)
        adapter.addFragment(waiting, context!!.getString(R.string.customer_support_wait))
        val process = PersonnelSupportFragment.newInstance(context!!.getString(R.string.customer_support_process), 0)
        adapter.addFragment(process, context!!.getString(R.string.customer_support_process))
        viewPage.adapter = adapter
        // Both pages are built up front, so neither resets the shown kind later.
        viewPage.offscreenPageLimit = 1

        tabLayout.setupWithViewPager(viewPage)
        return view
    }

    override fun onResume() {
        super.onResume()
        // The page is added hidden for every user, so it loads only while it is shown.
        if (!isHidden) {
            loadData()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadData()
        }
    }

    private fun loadData() {
        val ctx = context ?: return
        val service = SupperortCustomersAPIService.getInstance()
        service.getSupportContexts(ctx, "") {
            it?.let { viewModel?.setListValue(it) }
        }
        service.fechROR(ctx, "") {
            it?.let { viewModel?.setReqList(it) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_staff_support, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.staffShowContexts -> viewModel?.setShowType(0)
            R.id.staffShowRequests -> viewModel?.setShowType(1)
        }
        return super.onOptionsItemSelected(item)
    }
}
