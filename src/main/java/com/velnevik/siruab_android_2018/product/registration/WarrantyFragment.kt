/*
 * Runs the warranty step of product registration. It shows three rows: an installation date, a
 * warranty length in months, and the period derived from them. onViewCreated calls
 * getArgumentValue, setRecyclerView and setListener in that order, because each step uses state
 * the previous one set (fields, then rows, then the adapter). Choosing a month count calls
 * setDuration, which computes the end date and writes the period into the third row. Next and back
 * both pack the warranty values, the unchanged contact fields and the product list into one bundle
 * for the destination they navigate to.
 */
package com.velnevik.siruab_android_2018.product.registration

import android.app.AlertDialog
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.registration.DataInfoModel
import com.velnevik.siruab_android_2018.models.registration.ProductInfoModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.registration.AddFactoryAdapter
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.registration.Bean
import com.velnevik.siruab_android_2018.services.shared.SpaceItemDecoration
import com.velnevik.siruab_android_2018.utils.DialogData
import java.time.LocalDate
import kotlinx.android.synthetic.main.fragment_warranty.view.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.sdk25.coroutines.onClick

class WarrantyFragment : Fragment() {
    /**
     * Filled from the arguments that newInstance writes; no other code here reads them.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Models for the two input rows; rebuilt each time setRecyclerView runs.
     */
    private var list = ArrayList<DataInfoModel>()
    /**
     * Taken from the "list" argument and forwarded unchanged in both outgoing bundles.
     */
    private var productList = ArrayList<ProductInfoModel>()
    /**
     * Starts empty; setRecyclerView replaces it before setListener binds it, so the order in
     * onViewCreated matters.
     */
    private var mAdapter = AddFactoryAdapter(arrayListOf())
    private var isAdd = false
    /**
     * A val that outlives the fragment's view, so setRecyclerView clears it before refilling.
     */
    private val baseList = mutableListOf<Bean>()
    /**
     * Start date in dotted year.month.day form, because setDuration splits it on "." into three
     * parts.
     */
    var warrantyStartDate = ""
    var warrantyDuration = ""
    private var name = ""
    private var country = ""
    private var displayName = ""
    private var phoneNumber = ""
    private var address = ""
    private var email = ""
    private var factoryId = ""

    private var startDate = ""
    private var endDate = ""
    /**
     * Last month count chosen in the picker.
     */
    var durationMonth: Long = 0
    /**
     * Formatted month label shown in row 1 and forwarded under "durationMonthString".
     */
    var durationMonthString = ""
    /**
     * Period text "start~end" forwarded under "durationString"; setDuration sets it, and picking a
     * new date clears it.
     */
    var durationString = ""

    var pickedStartDate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        view!!.isFocusableInTouchMode = true
        view!!.requestFocus()
        view!!.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // Back is routed through back() so the entered values travel back in the
                    // bundle. Returning true consumes the event, so the activity does not go back
                    // a second time.
                    KeyEvent.KEYCODE_BACK -> {
                        back()
                        true
                    }
                    else -> false
                }
            } else false
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_warranty, container, false)
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment WarrantyFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                WarrantyFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Fields must be read before the rows are built from them, and rows must exist before the
        // listeners look them up by position.
        getArgumentValue()
        setRecyclerView(view)
        setListener(view)
    }

    private fun getArgumentValue() {
        name = arguments?.getString("name") ?: ""
        country = arguments?.getString("country") ?: ""
        displayName = arguments?.getString("displayName") ?: ""
        phoneNumber = arguments?.getString("phoneNumber") ?: ""
        address = arguments?.getString("address") ?: ""
        email = arguments?.getString("email") ?: ""
        factoryId = arguments?.getString("factoryId") ?: ""
        // getBoolean yields false when the key is absent, so a missing flag means false.
        isAdd = arguments?.getBoolean("isAdd") ?: false
        warrantyStartDate = arguments?.getString("startDate") ?: ""
        durationMonthString = arguments?.getString("durationMonthString") ?: ""
        endDate = arguments?.getString("endDate")?: ""
        durationString = arguments?.getString("durationString")?: ""
        // productList is replaced only when the argument exists; otherwise it keeps its empty
        // list.
        if (arguments?.getSerializable("list")!=null) {
            productList =
                    arguments?.getSerializable("list") as ArrayList<ProductInfoModel>
        }

        Log.d("getArgumentValue","name: $name country: $country displayName: $displayName " +
                "phoneNumber: $phoneNumber address: $address email: $email factoryId: $factoryId " +
                "isAdd: $isAdd startDate: $warrantyStartDate endDate: $endDate durationMonthString: $durationMonthString " +
                "durationString: $durationString productList: $productList")
    }

    private fun setRecyclerView(view: View) {

        baseList.clear()

        val installationDay = getString(R.string.installation_day)
        val pleaseChooseDate = getString(R.string.please_choose_date)
        val warrantyDay = getString(R.string.warranty_day)
        val pleaseChooseMonth = getString(R.string.please_choose_month)
        list = arrayListOf(
                DataInfoModel(title = installationDay, content = warrantyStartDate, hint = pleaseChooseDate),
                DataInfoModel(title = warrantyDay, content = durationMonthString, hint = pleaseChooseMonth)
        )
        // Seeding the picked date lets the month picker open on return with a saved start date,
        // without choosing the date again.
        pickedStartDate = warrantyStartDate

        // Both input rows get type 1, while the third row gets Bean.TYPE_SHOW, so the adapter can
        // tell the inputs from the display row.
        list.forEach {
            baseList.add(Bean().apply {
                type = 1
                model = it
            })
        }

        // Row index 2 shows the period; its empty hint leaves the row blank until setDuration
        // writes the text.
        baseList.add(Bean().apply { type = Bean.TYPE_SHOW ; model = DataInfoModel(getString(R.string.warranty_period), durationString, "") })


        mAdapter = AddFactoryAdapter(baseList)

        mAdapter.let {

            with(view) {
                recycler.apply {

                    // A one-column grid lays the rows out as a plain vertical list.
                    this.layoutManager = GridLayoutManager(context, 1)

                    this.adapter = it

                    this.addItemDecoration(
                            SpaceItemDecoration(
                                    0,
                                    5,
                                    0,
                                    5
                            )
                    )
                }
            }
        }
    }

    private fun setListener(view: View) {

        with(view) {

            with(mAdapter) {

                // Binding to the list lets the two-argument getViewByPosition calls below find row
                // views without passing the list in.
                mAdapter.bindToRecyclerView(view.recycler)

                setOnItemChildClickListener { adapter, view, position ->
                    when (view.id) {
                        R.id.edt_content -> {
                            // Positions match the row order built in setRecyclerView: 0 date, 1
                            // months, 2 period.
                            when (position) {
                                //Date
                                0 -> {

                                    // A new start date invalidates the chosen months, so row 1 and
                                    // row 2 are blanked before the date dialog opens.
                                    with(mAdapter.getViewByPosition(1, R.id.edt_content) as TextView) {
                                        durationMonthString = ""
                                        this.text = durationMonthString
                                    }

                                    with(mAdapter.getViewByPosition(2, R.id.edt_content) as TextView) {
                                        warrantyDuration = ""
                                        this.text = warrantyDuration
                                    }

                                    // Cleared as well so that Next or back do not forward a period
                                    // or end date computed from the previous start date.
                                    durationString = ""
                                    endDate = ""

                                    DialogData.getInstance().dateDialog(this@WarrantyFragment.context) {
                                        (mAdapter.getViewByPosition(position, R.id.edt_content) as TextView).text =
                                                it
                                        warrantyStartDate = it
                                        pickedStartDate = it
                                    }
                                }

                                //Warranty months
                                1 -> {

                                    // pickedStartDate holds the current start date. It is seeded from the
                                    // arguments in setRecyclerView, so returning with a saved
                                    // start date lets the month picker open without choosing the
                                    // date again.
                                    if (pickedStartDate!="") {

                                        var monthChoices = arrayListOf<String>()
                                        // The range is inclusive, so the picker offers 55 choices,
                                        // from 6 to 60 months.
                                        for (i in 6..60) {
                                            monthChoices.add(i.toString())
                                        }

                                        DialogData.getInstance().selectDialog("", this@WarrantyFragment.context, monthChoices) {
                                            // Each choice is a number string from the list above,
                                            // so toLong always succeeds.
                                            durationMonth = it.toLong()
                                            (mAdapter.getViewByPosition(
                                                position,
                                                R.id.edt_content
                                            ) as TextView).let { textView ->
                                                durationMonthString = getString(R.string.months, it)
                                                textView.text = durationMonthString
                                            }
                                            // The listener's adapter is mAdapter itself, so
                                            // setDuration writes into the same row 2.
                                            setDuration(it.toLong(), adapter)
                                        }
                                    } else {
                                        // Shown when no start date exists yet; the OK button only
                                        // dismisses the dialog.
                                        AlertDialog.Builder(this@WarrantyFragment.context).setMessage(getString(R.string.please_choose_installation_day))
                                                .setPositiveButton(getString(R.string.ok)) { _, _ ->

                                                }.show()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            val txtNext = findViewById<TextView>(R.id.txt_next)

            txtNext.onClick {

                with(mAdapter) {

                    // Validation reads the text shown in rows 0 and 1, not the fields, so it
                    // checks what the user sees on screen.
                    val dateView = getViewByPosition(recycler, 0, R.id.edt_content) as TextView
                    val durationView = getViewByPosition(recycler, 1, R.id.edt_content) as TextView

                    if (dateView.text.toString().trim() != "" && durationView.text.toString().trim() != "") {
                        val bundle =
                            bundleOf("name" to name,
                                    "country" to country,
                                    "displayName" to displayName,
                                    "phoneNumber" to phoneNumber,
                                    "address" to address,
                                    "email" to email,
                                    "factoryId" to factoryId,
                                    "startDate" to warrantyStartDate ,
                                    "endDate" to endDate,
                                    "durationString" to durationString,
                                    "durationMonthString" to durationMonthString,
                                    "list" to productList)

                        // The bundle uses the same keys getArgumentValue reads, so the next screen
                        // can send them back unchanged.
                        findNavController()
                                .navigate(R.id.action_warrantyFragment_to_addProductFragment, bundle)
                    } else {
                        warning_layout.visibility = ConstraintLayout.VISIBLE
                    }
                }
            }

            val imgBack = findViewById<ImageView>(R.id.img_back)

            imgBack.onClick {
                back()
            }
        }
    }

    /**
     * Shared by the back key and the back image; navigating with the bundle keeps the values
     * entered so far.
     */
    private fun back() {
        val bundle =
            bundleOf("name" to name,
                    "country" to country,
                    "displayName" to displayName,
                    "phoneNumber" to phoneNumber,
                    "address" to address,
                    "email" to email,
                    "factoryId" to factoryId,
                    "startDate" to warrantyStartDate ,
                    "endDate" to endDate,
                    "durationString" to durationString,
                    "durationMonthString" to durationMonthString,
                    "list" to productList)
        findNavController()
                .navigate(R.id.action_warrantyFragment_to_productRegistrationMainFragment, bundle)
    }

    /**
     * Turns warrantyStartDate plus a month count into endDate and the "start~end" period, then
     * shows the period in row 2.
     */
    fun setDuration(durationMonth: Long, adapter: BaseQuickAdapter<Any, BaseViewHolder>) {

        // Converts "2018.08.31" to "2018-08-31" for LocalDate.parse. With fewer than three parts
        // the indexing throws, and unpadded or non-ISO parts make parse throw
        // DateTimeParseException.
        this.startDate = warrantyStartDate.split(".").let { return@let "${it[0]}-${it[1]}-${it[2]}" }

        // plusMonths clamps to the end of a shorter month: 2018-08-31 plus 6 months gives
        // 2019-02-28.
        var expiryDate = LocalDate.parse(startDate).plusMonths(durationMonth)
        // Month and day are zero-padded to two digits, so 2019-02-28 becomes "2019.02.28",
        // matching the dotted start format.
        this.endDate =
            "${expiryDate.year}.${if (expiryDate.monthValue < 10) "0${expiryDate.monthValue}" else "${expiryDate.monthValue}"}.${if (expiryDate.dayOfMonth < 10) "0${expiryDate.dayOfMonth}" else "${expiryDate.dayOfMonth}"}"

        // For example, this gives "2018.08.31~2019.02.28".
        this.warrantyDuration = "$warrantyStartDate~$endDate"
        this.durationString = warrantyDuration

        Log.d("warrantyDuration","warrantyDuration: $warrantyDuration")

        (adapter.getViewByPosition(
            2,
            R.id.edt_content
        ) as TextView).apply {
            this.setTextColor(resources.getColor(R.color.grey_content))
            this.text = warrantyDuration
        }
    }

}
