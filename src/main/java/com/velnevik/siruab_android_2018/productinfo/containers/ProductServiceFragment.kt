/*
 * Shows service records for one product barcode as a single-column list, filtered by a start date,
 * an end date and a search mode that the user edits in a bottom sheet. Every filter lives in
 * hashMap, which setDateText and the mode picker update and searchData sends to ProductAPIService.
 * Results and the confirm action are not applied directly: they set hiddenChangedType and hide and
 * show the fragment, and onHiddenChanged then refreshes the list or reruns the search. onCreate
 * must run before onCreateView, because the views use the dialog and the barcode entry that it
 * sets up.
 */
package com.velnevik.siruab_android_2018.productinfo.containers

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.CustomerServiceModels.CustomerDetailModel
import com.velnevik.siruab_android_2018.models.CustomerServiceModels.CustomerServiceModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Product.ProductServiceAdapter
import com.velnevik.siruab_android_2018.services.api.product.ProductAPIService
import com.velnevik.siruab_android_2018.staticData.DateTimeDialog
import com.velnevik.siruab_android_2018.staticData.SpinnerDialog

import java.sql.Date

import kotlinx.android.synthetic.main.recyclerview_service_header.view.*

class ProductServiceFragment : Fragment(), View.OnClickListener {

    // Holds four items: start date, end date, mode, and a confirm action. Its labels are rewritten
    // whenever a filter changes.
    private lateinit var bottomSheetDiaLog: BottomSheetDialog

    // Makes only the first onCreateView start a search. A recreated view reuses mList and the
    // adapter's data instead.
    private var isInit: Boolean = true
    // Pending action for onHiddenChanged: 1 applies fetched results, 2 applies the confirmed
    // filters and searches again.
    private var hiddenChangedType = 0

    private var startDate = "2010-01-01"
    private var endDate: String? = null
    private var selectItemString: String? = null
    // Request parameters keyed "barcode", "mode", "sDate" and "eDate". They are sent as they
    // stand, so any change here affects the next search.
    private val hashMap = HashMap<String, String>()
    private val mList = ArrayList<CustomerServiceModel>()

    private val myAdapter = ProductServiceAdapter()

    private lateinit var loadView: View
    private lateinit var loadBar: ProgressBar
    private lateinit var failText: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bottomSheetDiaLog = BottomSheetDialog(context!!)
        bottomSheetDiaLog.setContentView(R.layout.bottom_sheets_product_service)
        // With no barcode argument the "barcode" key is simply never added.
        arguments?.getString("EXTRA_Barcode")
            ?.let {
                hashMap["barcode"] = it
            }

        // java.sql.Date prints as yyyy-mm-dd, the same form as startDate, so today becomes the
        // default end of the range.
        endDate = Date(System.currentTimeMillis()).toString()
        // Defaults the remembered mode label to the first spinner entry, which matches mode "1"
        // set in onCreateView.
        selectItemString = context?.resources?.getStringArray(R.array.spinnerDialog_spinnerItemList)?.get(0)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tab_service, container, false)
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.service_recyclerview)
        // A span count of 1 makes the grid a plain vertical list.
        mRecyclerView.layoutManager = GridLayoutManager(context, 1)

        myAdapter.setHeaderView(setHeader(mRecyclerView))

        // The footer carries the progress bar and the empty-result text. searchData and
        // onHiddenChanged switch between them.
        loadView = LayoutInflater.from(context).inflate(R.layout.component_load_more, mRecyclerView, false)
        loadBar = loadView.findViewById(R.id.loadBar)
        failText = loadView.findViewById(R.id.failText)
        myAdapter.setFooterView(loadView)
        loadBar.visibility = View.GONE
        failText.visibility = View.GONE

        // Opens the detail screen with the first CustomerDetail entry of the tapped record.
        myAdapter.setOnItemClickListener { adapter, _, position ->
            val model: CustomerDetailModel = (adapter.getItem(position) as CustomerServiceModel)
                .CustomerDetail[0]

            val intent = Intent(context, ServiceContentActivtiy::class.java)
                .putExtra("EXTRA_Content", model)
            startActivity(intent)
        }

        // Spinner index 0 maps to mode "1", so this default agrees with the label set on the next
        // lines.
        hashMap["mode"] = "1"
        val modeStr = resources.getStringArray(R.array.spinnerDialog_spinnerItemList)[0]
        val tx = bottomSheetDiaLog.findViewById<TextView>(R.id.bottom_sheets_item3)
        tx?.text = "${getString(R.string.bottom_sheets_item3)} : $modeStr"

        // Also writes "sDate" and "eDate" into hashMap, so the first search already carries the
        // full date range.
        setDateText(startDate, "Start")
        endDate?.let {
            setDateText(it, "End")
        }

        mRecyclerView.adapter = myAdapter

        if (isInit)
            searchData()
        isInit = false
        return view
    }

    // Fills only the header fields that still show the placeholder string, leaving any other text
    // in place.
    private fun setHeader(mRecyclerView: RecyclerView): View{
        val view = LayoutInflater.from(context).inflate(R.layout.recyclerview_service_header, mRecyclerView, false)

        val txCont = getString(R.string.about_item_content)

        if (view.service_startData_context.text == txCont){
            view.service_startData_context.text = startDate
        }
        if (view.service_endData_context.text == txCont) {
            view.service_endData_context.text = Date(System.currentTimeMillis()).toString()
        }

        if (view.service_search_model_context.text == txCont) {
            val spinnerDataList = resources.getStringArray(R.array.spinnerDialog_spinnerItemList)
            view.service_search_model_context.text = spinnerDataList[0]
        }

        val searchButton: Button = view.service_search_button

        // Each tap reopens the sheet and points its four items at this fragment's onClick.
        searchButton.setOnClickListener {
            bottomSheetDiaLog.show()
            bottomSheetDiaLog.findViewById<TextView>(R.id.bottom_sheets_item1)?.setOnClickListener(this)
            bottomSheetDiaLog.findViewById<TextView>(R.id.bottom_sheets_item2)?.setOnClickListener(this)
            bottomSheetDiaLog.findViewById<TextView>(R.id.bottom_sheets_item3)?.setOnClickListener(this)
            bottomSheetDiaLog.findViewById<TextView>(R.id.bottom_sheets_item4)?.setOnClickListener(this)
        }
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) return

        // Only the visible transition acts. 0 means nothing is pending; the type is taken and reset
        // before acting, so one that searchData's callback sets meanwhile is not lost.
        val type = hiddenChangedType
        hiddenChangedType = 0
        when (type){
            1 -> {
                loadBar.visibility = View.GONE

                // Passes the adapter a copy, so the mList.clear() in the next search callback does
                // not empty the list it holds.
                myAdapter.setNewData(ArrayList(mList))
                if (mList.size == 0) failText.visibility = View.VISIBLE
            }

            // Runs after the sheet's confirm item. It copies the edited filters into the header
            // and then queries with the updated hashMap.
            2 -> {
                // make the view show the before data
                view!!.findViewById<TextView>(R.id.service_startData_context).text = startDate
                view!!.findViewById<TextView>(R.id.service_endData_context).text = endDate
                view!!.findViewById<TextView>(R.id.service_search_model_context).text = selectItemString
                setDateText(startDate, "Start")
                searchData()
            }
        }
    }

    // Items 1 and 2 change only the dates and item 3 only the mode. None of them searches; item 4
    // applies the changes.
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.bottom_sheets_item1 -> {
                DateTimeDialog.getInstance() //選擇日期
                    .DialogShow(context!!, startDate){ dayStr: String ->
                        setDateText(dayStr, "Start")
                    }

            }
            R.id.bottom_sheets_item2 -> {
                DateTimeDialog.getInstance()
                    .DialogShow(context!!, endDate) { dayStr: String ->
                        setDateText(dayStr, "End")
                    }
            }
            R.id.bottom_sheets_item3 -> {
                SpinnerDialog.getInstance() // 選擇模式
                    .dialogShow(context!!, getString(R.string.select_mode)) {
                        data, index ->
                        if (data != null) {
                            val tx = bottomSheetDiaLog.findViewById<TextView>(R.id.bottom_sheets_item3)
                            tx?.text = "${getString(R.string.bottom_sheets_item3)} : $data"
                            selectItemString = data
                            // The picker index is zero-based while modes start at 1. For example,
                            // picking the third entry (index 2) sends mode "3".
                            val intIndex = index + 1
                            hashMap["mode"] = intIndex.toString()
                        }
                    }
            }
            R.id.bottom_sheets_item4 -> {
                bottomSheetDiaLog.dismiss()
                setChangerFragment(2)
            }
        }
    }

    // Shows the loading bar and hides the empty message until the callback's results are applied
    // through onHiddenChanged case 1.
    private fun searchData(){
        Log.d("TAG D", "Search Data")
        failText.visibility = View.GONE
        loadBar.visibility = View.VISIBLE

        ProductAPIService.getInstance()
            .appFetchCustomerService(context!!, hashMap){ list ->
                mList.clear()
                list?.let { mList.addAll(it) }
                setChangerFragment(1)
            }
    }

    // Stores the pending type first, because the hide-and-show round trip is what calls
    // onHiddenChanged to act on it.
    private fun setChangerFragment(type: Int){
        hiddenChangedType = type
        fragmentManager?.beginTransaction()
            ?.hide(this)
            ?.show(this)
            ?.commit()
    }

    companion object {
        @JvmStatic
        fun newInstance(barcode: String): ProductServiceFragment {
            val fragment = ProductServiceFragment()
            val bundle = Bundle()
            // onCreate reads this value back with getString under the same key.
            bundle.putSerializable("EXTRA_Barcode", barcode)
            fragment.arguments = bundle
            return fragment
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setDateText(dayStr: String, setType: String){
        when (setType) {
            "Start" -> {
                startDate = dayStr
                bottomSheetDiaLog.findViewById<TextView>(R.id.bottom_sheets_item1)?.text =
                    "${getString(R.string.bottom_sheets_product_service_item1)} : $dayStr"
                hashMap["sDate"] = dayStr
            }
            "End" -> {
                endDate = dayStr
                bottomSheetDiaLog.findViewById<TextView>(R.id.bottom_sheets_item2)?.text =
                    "${getString(R.string.bottom_sheets_item2)} : $dayStr"
                hashMap["eDate"] = dayStr

            }
        }
    }
}
