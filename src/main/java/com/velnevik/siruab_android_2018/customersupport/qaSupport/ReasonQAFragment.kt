/*
 * Lists the reason codes that SupportQAViewModel publishes as LiveData. mList is the adapter's
 * backing list and is refilled in place on each emission. The checked codes live in the model and
 * are reapplied to every new list, so checks survive a reload of the codes. A tap changes the
 * model first and then the adapter's state for that code.
 */
package com.velnevik.siruab_android_2018.customersupport.qaSupport

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.SupportQAViewModel
import com.velnevik.siruab_android_2018.models.ReasonCodesModel
import com.velnevik.siruab_android_2018.services.adapter.SupportHandleAdapter
import com.velnevik.siruab_android_2018.services.shared.ItemDecoration

/**
 * The reason codes; any number of them can be checked. A tap toggles the code in the view model
 * and in the adapter.
 */
class ReasonQAFragment : Fragment() {

    private var viewModel: SupportQAViewModel? = null
    private var myAdapter: SupportHandleAdapter? = null
    /**
     * The same instance is given to the adapter and refilled in place, so new codes reach the
     * adapter without a new list being passed in.
     */
    private val mList: ArrayList<ReasonCodesModel> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(SupportQAViewModel::class.java)
        }
        // This runs on every creation of the fragment, including after a recreation, and before
        // any view observes the codes.
        viewModel?.initReasonCode()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val mRecyclerView: RecyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        mRecyclerView.layoutManager = GridLayoutManager(context, 1)
        // The callback receives the tapped code's typeId. The model toggles it, and
        // notifyDataSetChanged then redraws every row.
        myAdapter = SupportHandleAdapter(context!!, mList) { reasonCodeTypeId: Int ->
            viewModel?.reasonCodeAddOrRemove(reasonCodeTypeId)
            myAdapter?.addVisibility(reasonCodeTypeId, false)
            myAdapter?.notifyDataSetChanged()
        }
        mRecyclerView.adapter = myAdapter

        // Tied to this fragment's lifecycle. LiveData delivers its current value once the fragment
        // is started, so codes that were already loaded fill the list right away.
        viewModel?.getReassonCode()?.observe(this, Observer<ArrayList<ReasonCodesModel>> { list ->
            mList.clear()
            // A null emission leaves the list empty.
            list?.let { mList.addAll(it) }
            myAdapter?.addList(mList)
            // Reapplies the checked codes to the new rows.
            viewModel?.getReasonCodeNumber()?.let {
                // The model's checked set is applied after the new list is added, so those rows
                // show as checked again.
                myAdapter?.addAllVisibility(it)
            }
            myAdapter?.notifyDataSetChanged()
        })
        val decoration = ItemDecoration()
        decoration.itemDecoration(context!!, 1)
        mRecyclerView.addItemDecoration(decoration)
        return view
    }
}
