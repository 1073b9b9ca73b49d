/*
 * Shows one tab of support requests as a list. It takes the full list from an activity-scoped
 * CustomerSupportViewModel and keeps only the entries whose statusCode matches the tab's keyword:
 * 0 for waiting, 1 for process and 3 for processed. The keyword arrives through the newInstance
 * arguments and is read in onCreate, which also fills the list from whatever the ViewModel already
 * holds. onCreateView binds the adapter and registers listObserver, so later ViewModel updates
 * refilter the same supportList. In the waiting tab a tap opens a confirmation dialog whose OK
 * sends a processing request, refetches the list and opens SupportCardActivity; other tabs open
 * that activity directly.
 */
package com.velnevik.siruab_android_2018.customersupport.dealer

import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.customersupport.SupportCardActivity
import com.velnevik.siruab_android_2018.customersupport.viewmodels.CustomerSupportViewModel
import com.velnevik.siruab_android_2018.models.CustomerSupportModels.CustomerSupportAdapterModel
import com.velnevik.siruab_android_2018.models.supportCustomerModels.SupportCustomerContentModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Dealer.DealerListAdapter
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements OnRefreshListener itself, so the swipe layout's pull gesture is handled by onRefresh
 * below.
 */
class DealerListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener{

    /**
     * Tab keyword from the "EXTRA_KeyWord" argument. It must equal one of the three
     * customer_support_* strings; otherwise every filter branch is skipped and the list stays
     * empty.
     */
    private var searchKeyword: String? = null
    /**
     * Filtered rows handed to myAdapter. listObserver clears and refills this list in place rather
     * than replacing it.
     */
    private val supportList = ArrayList<SupportCustomerContentModel>()
    private val myAdapter = DealerListAdapter()
    var swipLayout: SwipeRefreshLayout? = null
    var viewModel: CustomerSupportViewModel? = null
     /**
      * Set only after a staff action succeeds and the list has been refetched; onHiddenChanged
      * consumes it.
      */
     var reloadPending = false

    companion object {
        /**
         * Builds the fragment with the tab keyword stored under "EXTRA_KeyWord", the same key
         * onCreate reads back.
         */
        @JvmStatic
        fun newInstance(support: String): DealerListFragment {
            var frag = DealerListFragment()
            val args = Bundle()
            args.putString("EXTRA_KeyWord", support)
            frag.arguments = args
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchKeyword = arguments?.getString("EXTRA_KeyWord")
        // The ViewModel is scoped to the host activity, so the list set through setSelect is the
        // one every holder of this activity's ViewModel sees. Without an activity, viewModel stays
        // null and every later viewModel?. call is skipped.
        activity?.let { viewModel = ViewModelProviders.of(it).get(CustomerSupportViewModel::class.java) }
        // Seeds the rows synchronously from the value already loaded, so a fragment created after
        // the fetch shows data before any observer fires. Example: statusCodes [0, 1, 3, 0] in the
        // waiting tab give two rows.
        var listData = viewModel?.selected?.value
        if (listData != null){
            when(searchKeyword){
                context!!.getString(R.string.customer_support_waiting) -> {
                    supportList.addAll(listData.filter {
                        it.statusCode == 0
                    })
                }
                context!!.getString(R.string.customer_support_process) -> {
                    supportList.addAll(listData.filter {
                        it.statusCode == 1
                    })
                }
                context!!.getString(R.string.customer_support_processed) -> {
                    supportList.addAll(listData.filter {
                        it.statusCode == 3
                    })
                }
            }
        }
    }

    private fun showStaffDialog(model: CustomerSupportAdapterModel){
        // The message is the serial number directly followed by the dialog_staff text.
        var dialogMessage = model.serialNumber + getString(R.string.dialog_staff)
        AlertDialog.Builder(context)
            .setTitle(R.string.dialog_title)
            .setMessage(dialogMessage)
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_ok, DialogInterface.OnClickListener { dialog, which ->
                DialogManager.getInstance().showWaitDialog(context!!)
                // model.type picks the endpoint: 9001 sends the dealer request and 9002 the
                // regional office request. Both branches then run the same success path.
                when(model.type){
                //Dealer
                    9001 -> {
                        SupperortCustomersAPIService.getInstance().dealerProcessing(context!!,
                                arrayOf(model.identifier)
                        ){
                            // Closed before the result is checked, so the wait dialog goes away on
                            // both success and failure.
                            DialogManager.getInstance().closeWaitDialog()
                            if (it){
                                // Here it is the success flag; inside the next lambda it is
                                // shadowed by the freshly fetched list.
                                SupperortCustomersAPIService.getInstance().getSupportCustomer(context!!)
                                {
                                    // Pushing the new list into the ViewModel lets every observer
                                    // refilter, so the item just processed can leave the waiting
                                    // tab.
                                    viewModel?.setSelect(it)
                                    reloadPending = true
                                    // Hiding then showing this fragment is paired with reloadPending
                                    // above: onHiddenChanged re-registers the list observer only
                                    // when the flag is set.
                                    fragmentManager?.beginTransaction()?.hide(this@DealerListFragment)?.show(this@DealerListFragment)?.commit()
                                    var intent = Intent(context, SupportCardActivity::class.java)
                                    intent.putExtra("mainSupportIdentifier",model.identifier)
                                    intent.putExtra("titleName", model.serialNumber)
                                    intent.putExtra("problemType",model.problemType)
                                    // Posts the activity start onto the main thread, whatever
                                    // thread the fetch callback runs on.
                                    GlobalScope.launch (Dispatchers.Main){
                                        context?.startActivity(intent)
                                    }
                                }
                            }else{
                                DialogManager.getInstance().showMessageDialogGenerator(
                                        context!!,
                                        DialogTitle.Failure,
                                        "Error"
                                )
                            }
                        }
                    }
                //Regional Office
                    9002 -> {
                        // Same flow as the 9001 branch, except that the identifier goes in an
                        // ArrayList and the callback is passed as an explicit argument.
                        SupperortCustomersAPIService.getInstance().roDealerProcessing(context!!, arrayListOf(model.identifier),
                                {
                                    DialogManager.getInstance().closeWaitDialog()
                                    if (it){
                                        SupperortCustomersAPIService.getInstance().getSupportCustomer(context!!) {
                                            viewModel?.setSelect(it)
                                            reloadPending = true
                                            fragmentManager?.beginTransaction()?.hide(this@DealerListFragment)?.show(this@DealerListFragment)?.commit()
                                            var intent = Intent(context, SupportCardActivity::class.java)
                                            intent.putExtra("mainSupportIdentifier",model.identifier)
                                            intent.putExtra("titleName", model.serialNumber)
                                            intent.putExtra("problemType",model.problemType)
                                            GlobalScope.launch (Dispatchers.Main){
                                                context?.startActivity(intent)
                                            }

                                        }
                                    }else{
                                        DialogManager.getInstance().showMessageDialogGenerator(
                                                context!!,
                                                DialogTitle.Failure,
                                                "Error"
                                        )
                                    }
                                }
                        )
                    }
                }
            })
            .show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dealer_list, container, false)
        // Set the adapter
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.dealer_list_recyclerview)
        with(mRecyclerView) {
            // A span count of 1 makes the grid a single-column list.
            layoutManager = GridLayoutManager(this@DealerListFragment.context, 1)
        }
        // The adapter starts with the rows onCreate already filtered.
        myAdapter.setNewData(supportList)
        myAdapter.onItemClickListener = object: BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // as? yields null for a row of another type. The fallbacks then give empty strings
                // and 0 for type, and model?.statusCode.toString() gives the text "null".
                var model= adapter.getItem(i) as? SupportCustomerContentModel
                val customerSupportAdapterModel = CustomerSupportAdapterModel(
                        false,
                        model?.identifier ?: "",
                        model?.serialNumber ?: "",
                        model?.statusCode.toString(),
                        model?.type ?: 0
                )
                // Only the waiting tab asks for confirmation before the staff action. Here the
                // keyword is compared against the application context's string.
                if (searchKeyword == SirubaApp.context.getString(R.string.customer_support_waiting)){
                    //彈出確認窗
                    showStaffDialog(customerSupportAdapterModel)
                }else{
                    var intent = Intent(context, SupportCardActivity::class.java)
                    intent.putExtra("mainSupportIdentifier",customerSupportAdapterModel.identifier)
                    intent.putExtra("titleName", customerSupportAdapterModel.serialNumber)
                    intent.putExtra("problemType",customerSupportAdapterModel.problemType)
                    startActivity(intent)
                }
            }
        }
        mRecyclerView.adapter = myAdapter
        // The fragment is the lifecycle owner, so the observer is called only while the fragment
        // is started and is removed when the fragment is destroyed.
        viewModel?.selected?.observe(this, listObserver())

        swipLayout = view.findViewById(R.id.dealer_list_swipe)
        swipLayout?.setColorSchemeColors(context!!.getColor(R.color.white_grey), context!!.getColor(R.color.tomato))
        swipLayout?.setOnRefreshListener(this)
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // reloadPending is cleared before reloading, so one completed staff action triggers exactly one
        // reload.
        if (hidden == false && reloadPending){
            reloadPending = false
            reloadData()}
    }

    fun reloadData(){
        // LiveData delivers its current value to a newly registered observer once the owner is
        // started, so this refilters straight away from the latest list.
        viewModel?.selected?.observe(this, listObserver())
    }

    private fun listObserver(): Observer<ArrayList<SupportCustomerContentModel>> {
        // Each run clears supportList first, so a null list leaves the tab empty and a rerun never
        // duplicates rows. Example: statusCodes [0, 1, 1, 3] in the process tab give two rows.
        return Observer<ArrayList<SupportCustomerContentModel>> { list ->
            supportList.clear()
            if (list != null){
                when(searchKeyword){
                    context!!.getString(R.string.customer_support_waiting)-> supportList.addAll(list.filter { it.statusCode == 0 })
                    context!!.getString(R.string.customer_support_process)-> supportList.addAll(list.filter { it.statusCode == 1 })
                    context!!.getString(R.string.customer_support_processed)-> supportList.addAll(list.filter { it.statusCode == 3 })
                }
            }
            myAdapter.setNewData(supportList)
            // notifyDataSetChanged redraws the rows after supportList has been changed in place.
            myAdapter.notifyDataSetChanged()
        }
    }

    override fun onRefresh() {
        // Fetches the full list and stores it in the ViewModel. Then, on the main thread, it stops
        // the spinner and registers the observer again so the tab refilters.
        SupperortCustomersAPIService.getInstance().getSupportCustomer(context!!){
            viewModel?.setSelect(it)
            GlobalScope.launch(Dispatchers.Main){
                swipLayout?.setRefreshing(false)
                reloadData()
            }

        }
    }
}
