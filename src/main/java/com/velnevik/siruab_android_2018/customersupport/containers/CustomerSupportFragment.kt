/*
 * Shows a swipe-to-refresh list of customer support cases that can switch between open and
 * processed cases. Case data lives in an activity-scoped CustomerSupportViewModel. Each emission
 * of its selected LiveData refills mList, and both that emission and every hide-then-show redraw
 * hand the adapter a filtered copy sorted by descending id. Reloads start from onResume through
 * initNetworkRequest, from the pull-to-refresh gesture, and from returning from
 * SupportCardActivity. The last two fetch through SupperortCustomersAPIService and push the result
 * with setSelect. The host activity must implement OnFragmentInteractionListener, or attaching
 * fails.
 */
package com.velnevik.siruab_android_2018.customersupport.containers

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.SupportCardActivity
import com.velnevik.siruab_android_2018.customersupport.viewmodels.CustomerSupportViewModel
import com.velnevik.siruab_android_2018.models.supportCustomerModels.SupportCustomerContentModel
import com.velnevik.siruab_android_2018.services.adapter.CustomerSupportAdapter
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implementing OnRefreshListener lets the fragment register itself as the swipe layout's listener
 * in onCreateView.
 */
class CustomerSupportFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    private var viewModel: CustomerSupportViewModel?=null
    /**
     * Holds the complete, unfiltered case list from the latest emission, so toggling between open
     * and processed can refilter without a new fetch.
     */
    private var mList = arrayListOf<SupportCustomerContentModel>()
    private var myAdapter: CustomerSupportAdapter? = null
    private var listener: OnFragmentInteractionListener? = null
    private var mRecyclerView: RecyclerView? = null
    private var swipLayout:SwipeRefreshLayout? = null
    /**
     * True lists open cases and false lists processed ones; the adapter's toggle row flips it, and
     * both filters read it.
     */
    var showOpenCases: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Scoping to the activity gives every fragment of that activity the same view model
            // instance; if there is no activity, viewModel stays null and no data is ever
            // observed.
            viewModel = ViewModelProviders.of(it).get(CustomerSupportViewModel::class.java)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode and data are not checked, so any return from a card screen started with this
        // code reloads the cases.
        if (requestCode == TYPE_RE) {
            SupperortCustomersAPIService.instance.getSupportCustomer(context!!){ list->
                viewModel?.setSelect(list)
                // Hiding and showing in one transaction fires onHiddenChanged(false), which
                // refilters mList for the current showOpenCases.
                fragmentManager?.beginTransaction()?.hide(this)
                        ?.show(this)?.commit()
            }
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_customer_support, container, false)
        mRecyclerView = view.findViewById(R.id.customer_support_recyclerview)
        mRecyclerView?.layoutManager = GridLayoutManager(context, 1)

        // The click lambda branches on showListType: a row carrying it acts as the open/processed
        // toggle, and any other row opens that case's card screen for a result.
        myAdapter = CustomerSupportAdapter(context!!, mList) {
            if(it.showListType){
                // Switch between the open and the processed list; onHiddenChanged redraws it
                showOpenCases = !showOpenCases
                fragmentManager?.beginTransaction()?.hide(this)
                        ?.show(this)?.commit()
            }else{
                val intent = Intent(context, SupportCardActivity::class.java)
                // Passes the case's identifier, its serial number as the title, and its problem
                // type as extras for SupportCardActivity.
                intent.putExtra("mainSupportIdentifier", it.identifier)
                intent.putExtra("titleName", it.serialNumber)
                intent.putExtra("problemType", it.problemType)
                GlobalScope.launch(Dispatchers.Main) {
                    startActivityForResult(intent, TYPE_RE)
                }
            }
        }


        // The header is inflated against the RecyclerView only for layout params, and it is handed
        // to the adapter before the adapter is attached to the list.
        val header = LayoutInflater.from(context).inflate(R.layout.recyclerview_customer_support_header, mRecyclerView, false)
        myAdapter?.setHeaderView(header)
        mRecyclerView?.adapter = myAdapter
        viewModel?.selected?.observe(this, Observer { list->
            mList.clear()
            list?.let {l->
                mList.addAll(l)
            }
            // Each render keeps the list showOpenCases shows: the open one drops cases whose
            // statusDescription is "ClosingCase", the processed one keeps only those; the highest
            // id comes first. Redraws in onHiddenChanged filter on statusCode instead.
            val shownList = mList.filter {
                (it.statusDescription != "ClosingCase") == showOpenCases
            }.sortedByDescending{
                it.id
            }
            myAdapter?.addList(shownList)
            myAdapter?.notifyDataSetChanged()
        })
        swipLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipLayout)
        swipLayout?.setColorSchemeColors( context!!.getColor(R.color.white_grey), context!!.getColor(R.color.tomato))
        swipLayout?.setOnRefreshListener(this)
        return view
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the view model is asked for fresh data each time the screen
        // comes back to the foreground.
        viewModel?.initNetworkRequest()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only a change to visible redraws; hiding leaves the adapter as it is.
        if (!hidden) {
            if (showOpenCases) {
                view!!.findViewById<TextView>(R.id.customer_support_showTextView)?.let{
                    it.text = getString(R.string.customer_support_process)
                }
                // Example: for cases with ids 5, 9 and 2 where id 9 has statusCode 3, this branch
                // shows 5 and then 2, while the processed branch shows only 9.
                mList.filter { it.statusCode != 3 }.sortedByDescending { it.id }.let {
                    myAdapter?.addList(it)
                }
            } else {
                view!!.findViewById<TextView>(R.id.customer_support_showTextView)?.let{
                    it.text = getString(R.string.customer_support_processed)
                }
                mList.filter { it.statusCode == 3}.sortedByDescending { it.id }.let {
                    myAdapter?.addList(it)
                }
            }
            myAdapter?.notifyDataSetChanged()
        }
    }

    fun onButtonPressed(uri: Uri) {
        // listener is only non-null between onAttach and onDetach, so presses outside that window
        // are dropped.
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // A host lacking the interface fails as soon as it attaches, not at the first button
            // press.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }



    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onRefresh() {
        swipLayout?.isRefreshing = true
        // Passing null empties the shown list while the request runs, so old rows disappear before
        // new data arrives.
        myAdapter?.addList(null)
        myAdapter?.notifyDataSetChanged()
        SupperortCustomersAPIService.instance.getSupportCustomer(context!!){ list->
            viewModel?.setSelect(list)
            // The callback runs off the main thread, so the spinner is stopped on the main thread.
            GlobalScope.launch(Dispatchers.Main) { swipLayout?.isRefreshing = false }
            fragmentManager?.beginTransaction()?.hide(this)
                    ?.show(this)?.commit()
        }
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        // Request code for SupportCardActivity
        const val TYPE_RE = 99
    }
}
