/*
 * Builds the dealer support screen: a view pager of three DealerListFragment pages, one per
 * handling state, with a linked tab strip. It gets the CustomerSupportViewModel from the hosting
 * activity, so any fragment of that activity asking for this class gets the same instance. Each
 * time the fragment resumes, it asks that view model to start its network request. An options-menu
 * item opens the AddSupportMenu activity.
 */
package com.velnevik.siruab_android_2018.customersupport.dealer

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.support.v4.view.ViewPager
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.AddSupportMenu
import com.velnevik.siruab_android_2018.customersupport.viewmodels.CustomerSupportViewModel
import com.velnevik.siruab_android_2018.services.adapter.TabAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DealerSupportFragment : Fragment() {

    /**
     * Stays null if the fragment has no activity in onCreate; onResume then skips the request.
     */
    private var viewModel: CustomerSupportViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is not called and the add item never shows.
        setHasOptionsMenu(true)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(CustomerSupportViewModel::class.java)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dealer_support_main, container, false)
        val tabLayout = view.findViewById<TabLayout>(R.id.dealer_support_main_tablayout)
        val viewPage = view.findViewById<ViewPager>(R.id.dealer_support_main_viewpager)

        // The child manager keeps the tab pages with this page, so a rebuilt view gets its own.
        val adapter = TabAdapter(childFragmentManager)
        // The first page's argument uses customer_support_waiting, but its tab title uses
        // customer_support_wait; the other two pages use the same string for both.
        val waiting = DealerListFragment.newInstance(context!!.getString(R.string.customer_support_waiting))
        adapter.addFragment(waiting, context!!.getString(R.string.customer_support_wait))
        val process = DealerListFragment.newInstance(context!!.getString(R.string.customer_support_process))
        adapter.addFragment(process, context!!.getString(R.string.customer_support_process))
        val processed = DealerListFragment.newInstance(context!!.getString(R.string.customer_support_processed))
        adapter.addFragment(processed, context!!.getString(R.string.customer_support_processed))
        viewPage.adapter = adapter

        // Keeps one page on each side of the current one alive, so from the middle tab all three
        // pages stay loaded.
        viewPage.offscreenPageLimit = 1

        // Creates one tab per adapter page and keeps the tab selection and page swipes in step.
        tabLayout.setupWithViewPager(viewPage)
        return view
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from AddSupportMenu, so the data is requested
        // again each time the screen comes back.
        viewModel?.initNetworkRequest()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_add_support, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.addSupportItem -> {
                val intent = Intent(context, AddSupportMenu::class.java)
                GlobalScope.launch(Dispatchers.Main){
                    startActivity(intent)
                }

            }
        }
        // Falls through to the default handling for every item, including the add item.
        return super.onOptionsItemSelected(item)
    }
}
