/*
 * Lists the responsibility options from the activity-scoped SupportQAViewModel in one column and
 * stores the chosen one back into it. onCreate gets the shared ViewModel and initialises the
 * responsibilities. onCreateView builds the list, whose click callback selects an option and then
 * marks the row the ViewModel reports. It also observes the options LiveData to refill mList. No
 * free-text dialog follows any click.
 */
package com.velnevik.siruab_android_2018.customersupport.qaSupport

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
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

class ResponsibilitysFragment : Fragment() {

    private var viewModel: SupportQAViewModel? = null
    private var myAdapter: SupportHandleAdapter? = null
    /**
     * Shared with the adapter by reference; the observer empties and refills it, so the adapter
     * sees new entries without getting a new list.
     */
    private val mList: ArrayList<ReasonCodesModel> = arrayListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(SupportQAViewModel::class.java)
        }
        // Skipped when there is no activity, which leaves viewModel null for the rest of the
        // fragment.
        viewModel?.initResponibility()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val mRecyclerView: RecyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        mRecyclerView.layoutManager = GridLayoutManager(context, 1)
        myAdapter = SupportHandleAdapter(context!!, mList) { responsibilityTypeId: Int ->
            viewModel?.selectResponsibility(responsibilityTypeId)
            // Marks the value read back from the ViewModel, not the clicked id, then defers the
            // redraw by 100 ms.
            viewModel?.getResponibility()?.let {
                myAdapter?.addVisibility(it, true)
                Handler().postDelayed({
                    myAdapter?.notifyDataSetChanged()
                }, 100)
            }

        }
        mRecyclerView.adapter = myAdapter

        // Each change replaces the contents and re-marks the stored value, so the selection
        // survives a reload.
        viewModel?.getResponsibilitys()?.observe(this, object : Observer<ArrayList<ReasonCodesModel>> {
            override fun onChanged(list: ArrayList<ReasonCodesModel>?) {
                mList.clear()
                list?.let { mList.addAll(it) }
                myAdapter?.addList(mList)
                viewModel?.getResponibility()?.let {
                    myAdapter?.addVisibility(it, true)
                }
                myAdapter?.notifyDataSetChanged()
            }
        })

        val decoration = ItemDecoration()
        decoration.itemDecoration(context!!, 1)
        mRecyclerView.addItemDecoration(decoration)
        return view
    }


}
