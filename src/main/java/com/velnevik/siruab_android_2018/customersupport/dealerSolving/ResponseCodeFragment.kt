/*
 * Lists reason codes from the activity-scoped SupportDealerViewModel in a one-column grid and
 * stores the tapped code in viewModel.code. Tapping the last code opens a text dialog, and
 * non-empty text is saved in responseOtherText. mList is the adapter's backing list and is
 * refilled on each responseCodeList emission. At that point the stored code and text are handed
 * back to the adapter, so a rebuilt view shows the earlier choice.
 */
package com.velnevik.siruab_android_2018.customersupport.dealerSolving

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
import com.velnevik.siruab_android_2018.customersupport.viewmodels.SupportDealerViewModel
import com.velnevik.siruab_android_2018.models.ReasonCodesModel
import com.velnevik.siruab_android_2018.services.adapter.SupportHandleAdapter
import com.velnevik.siruab_android_2018.services.shared.ItemDecoration
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

class ResponseCodeFragment : Fragment() {

    private var viewModel : SupportDealerViewModel? = null
    private var myAdapter: SupportHandleAdapter? = null
    /**
     * Passed to the adapter at construction and again through addList after each update.
     */
    private val mList = ArrayList<ReasonCodesModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.activity?.let {
            viewModel = ViewModelProviders.of(it).get(SupportDealerViewModel::class.java)
        }
        // The codes are requested once per fragment instance, not on every view rebuild.
        viewModel?.initResponseCode()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val recy = view.findViewById<RecyclerView>(R.id.recyclerview)
        // A span count of 1 lays the grid out as a single column.
        val manager = GridLayoutManager(context , 1)
        recy.layoutManager = manager
        myAdapter = SupportHandleAdapter(context!!, mList) {
            viewModel?.code = it
            viewModel?.let { main ->
                myAdapter?.addVisibility(main.code, true)
                myAdapter?.notifyDataSetChanged()
            }
            // The last reason code asks for a free-text reason
            if (it == mList.last().typeId) {
                DialogManager.getInstance().editAlertDialog(context!!, R.string.dialog_responseCode_other, R.string.dialog_ok) {
                    when {
                        // Null or empty input shows a warning. The code stays selected, and any
                        // earlier text is kept.
                        it.isNullOrEmpty() -> {
                            DialogManager.getInstance().showMessageDialogGenerator(context!!, DialogTitle.Warning,
                                    getString(R.string.dialog_responseCode_other))
                        }
                        it != null -> {
                            // Stored in the view model so the text outlives this view and is
                            // restored by the observer below.
                            viewModel?.responseOtherText = it
                            myAdapter?.setText(it)
                            myAdapter?.notifyDataSetChanged()

                        }
                    }
                }
            }
        }
        recy.adapter = myAdapter
        viewModel?.responseCodeList?.observe(this, Observer<ArrayList<ReasonCodesModel>> {
            // Each emission replaces the list's contents; a null emission leaves the list empty.
            mList.clear()
            it?.let {
                mList.addAll(it)
            }
            myAdapter?.addList(mList)
            viewModel?.let {
                // Reapplies the stored code so the selection survives a view rebuild or a fresh
                // list.
                myAdapter?.addVisibility(it.code, true)
            }
            viewModel?.responseOtherText?.let {
                myAdapter?.setText(it)
            }
            myAdapter?.notifyDataSetChanged()
        })
        val decoration = ItemDecoration()
        decoration.itemDecoration(context!!  , 1)
        recy.addItemDecoration(decoration)


        return view
    }
}
