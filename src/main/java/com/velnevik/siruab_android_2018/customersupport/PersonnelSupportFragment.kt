/*
 * Shows a one-column list of support cards inside a swipe-to-refresh layout, filtered by a keyword
 * and a show type. The keyword comes from the fragment arguments, and the show type lives in a
 * view model shared across the activity. Show type 0 lists support contexts and type 1 lists
 * request/receive records. Every observer on the view model calls switchType, which rebuilds the
 * local lists by status code and hands them to the adapter. When the keyword matches the waiting
 * string, tapping a card asks to take it on; on success the lists are refetched, the matching item
 * is parked in goDetaol or goReDetaol, and onHiddenChanged(false) opens it in
 * SupportCardDetailsActivity.
 */
package com.velnevik.siruab_android_2018.customersupport

import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.PersonnelSupportViewModel
import com.velnevik.siruab_android_2018.models.ReqOrRecReceiveModel
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextContentModel
import com.velnevik.siruab_android_2018.services.adapter.SupportContextAdapter
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PersonnelSupportFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Compared against the customer_support_waiting and customer_support_process strings to choose
     * both the click behaviour and the status filter; any other value shows an empty list.
     */
    private var searchKeyWord: String? = null
    /**
     * Used as top padding for the list only when it is greater than zero.
     */
    private var tabLayoutHeight: Int? = null
    /**
     * Both lists are handed to the adapter and are cleared and refilled on every switchType call.
     */
    private val supportList = ArrayList<SupportContextContentModel>()
    private val reList = ArrayList<ReqOrRecReceiveModel>()
    private var myAdapter: SupportContextAdapter? = null
    private var viewModel: PersonnelSupportViewModel? = null
    private var swipLayout: SwipeRefreshLayout? = null

    /**
     * Items waiting to be opened once the fragment is shown again; each is set to null after it is
     * used, and setting one clears the other.
     */
    private var goDetaol: SupportContextContentModel? = null
    private var goReDetaol: ReqOrRecReceiveModel? = null
    /**
     * 0 selects support contexts and 1 selects request/receive records; any other value leaves the
     * list empty.
     */
    private var showType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            searchKeyWord = it.getString("EXTRA_KeyWord")
            tabLayoutHeight = it.getInt("EXTRA_Height")
        }
        activity?.let {
            // Scoping the view model to the activity lets other fragments of the same activity
            // share showType and both lists; with no activity, viewModel stays null and every call
            // on it is skipped.
            viewModel = ViewModelProviders.of(it).get(PersonnelSupportViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_dealer_list, container, false)
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.dealer_list_recyclerview)
        val layoutManager = GridLayoutManager(context, 1)
        mRecyclerView.layoutManager = layoutManager
        // Resets the show type on each view creation; the showType observer then renders type 0.
        viewModel?.setShowType(0)
        myAdapter = SupportContextAdapter(context!!, supportList, ArrayList(), false) { model, rModel ->
            model?.let {
                // On the waiting tab, a tap asks for confirmation first; on other tabs, a support
                // card loads its problem list before the details screen opens.
                if (searchKeyWord == context!!.getString(R.string.customer_support_waiting)) {
                    showAlertDialog(it)
                } else {
                    val intent = Intent(context, SupportCardDetailsActivity::class.java)
                    intent.putExtra("Model", it)
                    getData(intent, it.contextBarCode, it.identifier)
                }
            }
            rModel?.let {
                if (searchKeyWord == context!!.getString(R.string.customer_support_waiting)) {
                    reAlertDialog(it)
                } else {
                    val intent = Intent(context, SupportCardDetailsActivity::class.java)
                    intent.putExtra("rModel", it)
                    // Request records open directly under REQ_DETAILS_CARD with no extra fetch.
                    startDetailsActivity(intent, true)
                }
            }
        }
        mRecyclerView.adapter = myAdapter

        viewModel?.showType?.observe(this, Observer {
            switchType(it)
        })

        // The list observers pass the current showType, so a data update redraws the current tab
        // instead of switching to another one.
        viewModel?.list?.observe(this, Observer {
            switchType(showType)
        })

        viewModel?.getReqList()?.observe(this, Observer {
            switchType(showType)
        })

        // If the fragment has no arguments this stays null; if the height key is missing, getInt
        // returns 0; in both cases no padding is applied.
        tabLayoutHeight?.let {
            if (it > 0) {
                mRecyclerView.setPadding(0, it, 0, 0)
            }
        }

        swipLayout = view.findViewById(R.id.dealer_list_swipe)
        swipLayout?.setColorSchemeColors(context!!.getColor(R.color.white_grey), context!!.getColor(R.color.tomato))
        swipLayout?.setOnRefreshListener(this)
        return view
    }

    /**
     * Sends the card identifier to staffProcess as a one-element list. On success it refetches all
     * support contexts, stores them in the view model, and parks the matching card in goDetaol. On
     * failure it closes the wait dialog and shows an error.
     */
    private fun showAlertDialog(cell: SupportContextContentModel) {
        AlertDialog.Builder(context)
                .setTitle(R.string.dialog_personnel_title)
                .setMessage(cell.serialNumber + " \r\n " + getString(R.string.dialog_personnel))
                .setPositiveButton(R.string.dialog_ok) { _, _ ->
                    DialogManager.getInstance().showWaitDialog(context!!)
                    SupperortCustomersAPIService.getInstance().staffProcess(context!!, arrayListOf(cell.identifier)) {
                        if (it) {
                            SupperortCustomersAPIService.getInstance().getSupportContexts(context!!, "") {
                                // Cleared so that only the support card is opened when the
                                // fragment is shown.
                                goReDetaol = null
                                it?.let { viewModel?.setListValue(it) }
                                // firstOrNull leaves goDetaol null if the refetched list no longer
                                // contains the identifier, so nothing opens.
                                goDetaol = it?.firstOrNull { item ->
                                    if (item.identifier == cell.identifier) {
                                        return@firstOrNull true
                                    } else {
                                        return@firstOrNull false
                                    }
                                }
                                DialogManager.getInstance().closeWaitDialog()
                                // Commits a hide and show of this fragment; the parked item is
                                // opened in onHiddenChanged when hidden is false.
                                fragmentManager?.beginTransaction()?.hide(this)?.show(this)?.commit()
                            }
                        } else {
                            DialogManager.getInstance().closeWaitDialog()
                            DialogManager.getInstance().showMessageDialogGenerator(context!!, DialogTitle.Failure, "Error")
                        }
                    }
                }
                .setNegativeButton(R.string.dialog_cancel, null)
                .show()

    }

    /**
     * Follows the same flow as showAlertDialog for request/receive records, using staffProcessing
     * and fechROR and parking the match in goReDetaol.
     */
    private fun reAlertDialog(cell: ReqOrRecReceiveModel) {
        AlertDialog.Builder(context)
                .setTitle(R.string.dialog_personnel_title)
                .setMessage(cell.serialNumber + "\r\n" + getString(R.string.dialog_personnel))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok) { _, _ ->
                    DialogManager.getInstance().showWaitDialog(context!!)
                    SupperortCustomersAPIService.getInstance().staffProcessing(context!!, arrayListOf(cell.identifier)) {
                        if (it) {
                            SupperortCustomersAPIService.getInstance().fechROR(context!!, "") {
                                goDetaol = null
                                it?.let { viewModel?.setReqList(it) }
                                goReDetaol = it?.firstOrNull { item ->
                                    if (item.identifier == cell.identifier) {
                                        return@firstOrNull true
                                    } else {
                                        return@firstOrNull false
                                    }
                                }

                                DialogManager.getInstance().closeWaitDialog()
                                fragmentManager?.beginTransaction()?.hide(this@PersonnelSupportFragment)?.show(this@PersonnelSupportFragment)?.commit()
                            }
                        } else {
                            DialogManager.getInstance().closeWaitDialog()
                            DialogManager.getInstance().showMessageDialogGenerator(context!!, DialogTitle.Failure, "Error")
                        }
                    }
                }
                .show()

    }

    /**
     * Fetches the problems for the identifier. The problem field is parsed as a JSON string array,
     * and each entry is mapped through getProblemSecond using the problem type. Results that are
     * not null are joined with newlines; for example, ["a","b"] resolving to "A" and "B" gives
     * "A\nB". The details screen opens even when the fetch returns null.
     */
    private fun getData(intent: Intent, barCode: String?, identifier: String) {
        val bundle = Bundle()
        DialogManager.getInstance().showWaitDialog(context!!)
        SupperortCustomersAPIService.getInstance().fetchContextProblems(context!!, identifier) {
            it?.let {
                val list = Gson().fromJson<ArrayList<String>>(it.problem, object : TypeToken<ArrayList<String>>() {}.type)
                var problems = ""
                for (item in list) {
                    val secondProblem = AuthService().getProblemSecond(context!!, it.problemType.toString(), item)
                    secondProblem?.let {
                        if (problems.isNotEmpty()) {
                            problems += "\n"
                        }
                        problems += secondProblem
                    }
                    // Written inside the loop, so an empty problem array leaves no "Problems" key
                    // in the bundle.
                    bundle.putSerializable("Problems", problems)
                }
            }
            DialogManager.getInstance().closeWaitDialog()
            barCode?.let {
                // The bar code is itself a JSON string array, stored under "Product".
                bundle.putStringArrayList("Product", Gson().fromJson<ArrayList<String>>(it, object : TypeToken<ArrayList<String>>() {}.type))
                intent.putExtras(bundle)
                startDetailsActivity(intent, false)
            }
            // Covers the case with no bar code, so the details screen still opens, only without
            // "Product".
            if (barCode == null) {
                intent.putExtras(bundle)
                startDetailsActivity(intent, false)
            }
        }
    }

    /**
     * Request records use code 6 and support cards use code 5, so results can be told apart.
     */
    private fun startDetailsActivity(intent: Intent, isRequest: Boolean) {
        if (isRequest) {
            startActivityForResult(intent, REQ_DETAILS_CARD)
        } else {
            startActivityForResult(intent, DETAILS_CARD)
        }
    }

    //內建的onRefresh()
    override fun onRefresh() {
        // Loads support contexts first and then request records; the spinner stops only after the
        // second callback.
        swipLayout?.setRefreshing(true)
        val service = SupperortCustomersAPIService.getInstance()
        service.getSupportContexts(context!!, "") {
            it?.let { viewModel?.setListValue(it) }
            service.fechROR(context!!, "") {
                it?.let { viewModel?.setReqList(it) }
                // Stopping the spinner and redrawing run on the main dispatcher because they touch
                // views.
                GlobalScope.launch(Dispatchers.Main) {
                    swipLayout?.setRefreshing(false)
                    switchType(showType)
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Opens at most one parked item each time the fragment becomes visible, then clears it so
        // showing the fragment again does not reopen it.
        if (!hidden) {
            goDetaol?.let {
                val intent = Intent(context, SupportCardDetailsActivity::class.java)
                intent.putExtra("Model", it)
                getData(intent, it.contextBarCode, it.identifier)
                goDetaol = null

            }
            goReDetaol?.let {
                val intent = Intent(context, SupportCardDetailsActivity::class.java)
                intent.putExtra("rModel", it)
                startDetailsActivity(intent, true)
                goReDetaol = null

            }
        }
    }

    fun switchType(position: Int?) {
        // A null position keeps the current showType, which is how the list observers redraw
        // without changing tab.
        position?.let {
            showType = it
        }
        // Clearing first keeps each redraw from adding entries on top of the previous ones.
        reList.clear()
        supportList.clear()
        when (showType) {
            0 -> {
                viewModel?.list?.let {
                    // Waiting keeps status 0 and 4, and process keeps status 1; for example,
                    // statuses [0,1,4,2] give [0,4] on the waiting tab and [1] on the process tab.
                    if (searchKeyWord == context!!.getString(R.string.customer_support_waiting)) {
                        it.value?.let { list ->
                            supportList.addAll(list.filter {
                                if (it.statusCode == 4 || it.statusCode == 0) {
                                    return@filter true
                                } else {
                                    return@filter false
                                }
                            })
                        }
                        myAdapter?.addList(supportList)
                    } else if (searchKeyWord == context!!.getString(R.string.customer_support_process)) {
                        it.value?.let { list ->
                            supportList.addAll(list.filter {
                                if (it.statusCode == 1) {
                                    return@filter true
                                } else {
                                    return@filter false
                                }
                            })
                        }
                        myAdapter?.addList(supportList)

                    } else {
                        // With any other keyword the adapter receives the just-cleared empty list.
                        myAdapter?.addList(supportList)
                    }
                }
            }
            1 -> {
                // If viewModel is null, the local lists are cleared but the adapter is never given
                // them.
                viewModel?.getReqList()?.let {
                    if (searchKeyWord == context!!.getString(R.string.customer_support_waiting)) {
                        it.value?.let { list ->
                            reList.addAll(list.filter {
                                if (it.statusCode == 4 || it.statusCode == 0) {
                                    return@filter true
                                } else {
                                    return@filter false
                                }
                            })
                        }
                        myAdapter?.addReqList(reList)

                    } else if (searchKeyWord == context!!.getString(R.string.customer_support_process)) {
                        it.value?.let { list ->
                            reList.addAll(list.filter {
                                if (it.statusCode == 1) {
                                    return@filter true
                                } else {
                                    return@filter false
                                }
                            })
                        }
                        myAdapter?.addReqList(reList)

                    } else {
                        myAdapter?.addReqList(reList)
                    }
                }
            }
        }
    }

    /**
     * Holds the two activity request codes and the factory that fills the arguments read in
     * onCreate.
     */
    companion object {

        const val DETAILS_CARD: Int = 5
        const val REQ_DETAILS_CARD: Int = 6


        @JvmStatic
        fun newInstance(support: String?, height: Int): PersonnelSupportFragment {
            val fragment = PersonnelSupportFragment()
            val args = Bundle()
            args.putString("EXTRA_KeyWord", support)
            args.putInt("EXTRA_Height", height)
            fragment.arguments = args
            return fragment
        }
    }
}
