/*
 * Shows the response codes from a ViewModel shared with the host activity as a one-column list,
 * and records the user's pick back into it. onCreate gets the activity-scoped SupportQAViewModel
 * and asks it to set up the codes. onCreateView builds the list, wires a click callback and
 * observes the codes LiveData. A click selects the code in the ViewModel and marks the row the
 * ViewModel reports; on the last entry it also opens a text dialog whose reply goes to both the
 * ViewModel and the adapter.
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
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

class ResponseCodesFragment : Fragment() {

    /**
     * Scoped to the activity, so other fragments of the same activity share this selection and
     * reply.
     */
    private var viewModel: SupportQAViewModel? = null
    private var myAdapter: SupportHandleAdapter? = null
    /**
     * The same list instance is handed to the adapter, and the observer clears and refills it in
     * place.
     */
    private val mList: ArrayList<ReasonCodesModel> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(SupportQAViewModel::class.java)
        }
        // If the fragment has no activity, viewModel stays null and every later call on it is
        // skipped.
        viewModel?.initResponseCode()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val mRecyclerView: RecyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        mRecyclerView.layoutManager = GridLayoutManager(context, 1)
        myAdapter = SupportHandleAdapter(context!!, mList) { responseCodeTypeId: Int ->
            viewModel?.selectResponseCode(responseCodeTypeId)
            // Reads the stored number back from the ViewModel rather than using the clicked id, so
            // the marked row follows what the ViewModel holds.
            viewModel?.getResponseCodeNumber()?.let {
                myAdapter?.addVisibility(it, true)
                // The redraw is posted through a Handler to run 100 ms later rather than inside
                // the click callback.
                Handler().postDelayed({
                    myAdapter?.notifyDataSetChanged()
                }, 100)
            }

            // The last entry stands for "other" and asks for a free-text reply
            if(responseCodeTypeId == mList.last().typeId){

                    DialogManager.getInstance().editAlertDialog(context!!, R.string.dialog_responseCode_other, R.string.dialog_ok) {
                        // A null or empty reply only shows a warning; nothing is stored in the
                        // ViewModel or the adapter.
                        if (it.isNullOrEmpty()) {
                            DialogManager.getInstance().showMessageDialogGenerator(context!!, DialogTitle.Warning, getString(R.string.dialog_responseCode_other))
                        } else {
                            it?.let {
                                viewModel?.setProcessRely(it)
                                myAdapter?.setText(it)
                                myAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
            }
        }
        mRecyclerView.adapter = myAdapter

        // The fragment is the lifecycle owner. Each emission replaces mList wholesale and then
        // re-marks the stored row, so a reload keeps the earlier selection visible.
        viewModel?.getResponseCode()?.observe(this, object : Observer<ArrayList<ReasonCodesModel>> {
            override fun onChanged(list: ArrayList<ReasonCodesModel>?) {
                mList.clear()
                list?.let { mList.addAll(it) }
                myAdapter?.addList(mList)
                viewModel?.getResponseCodeNumber()?.let {
                    myAdapter?.addVisibility(it, true)
                }
                myAdapter?.notifyDataSetChanged()
            }
        })
        val decoration = ItemDecoration()
        // The spacing is set up for one column, matching the span count of the GridLayoutManager.
        decoration.itemDecoration(context!!, 1)
        mRecyclerView.addItemDecoration(decoration)
        return view
    }

}
