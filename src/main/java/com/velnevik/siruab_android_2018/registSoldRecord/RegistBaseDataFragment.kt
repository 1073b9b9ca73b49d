/*
 * Shows the base data of a sold-record registration as a one-column list of nine rows built by
 * createRows from the registTitle string array, and keeps those rows in step with two
 * activity-scoped view models. Picking a client in the spinner row copies that client's address,
 * phone, contact person and country into their rows and into RegistSoldViewModel's base data. The
 * warranty start date and the month count together give the expiry date through dateNowToString,
 * and changing either one rewrites the expiry row and the stored expiry date. Country names and
 * the client list arrive through LiveData observers, and new clients come back from
 * AddUserActivity as an activity result.
 */
package com.velnevik.siruab_android_2018.registSoldRecord

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.customersupport.viewmodels.CustomerSupportViewModel
import com.velnevik.siruab_android_2018.models.BaseUserModel
import com.velnevik.siruab_android_2018.models.RegistModel.ClientModel
import com.velnevik.siruab_android_2018.registSoldRecord.viewmodel.RegistSoldViewModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.RegistSoldRecord.RegistBaseDataAdapter
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.RegistSoldRecord.RegistTitleData
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.services.shared.ItemDecoration
import com.velnevik.siruab_android_2018.staticData.DateTimeDialog
import kotlinx.android.synthetic.main.component_recyclerview.view.*

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class RegistBaseDataFragment : Fragment() {
    lateinit var regViewModel: RegistSoldViewModel
    private lateinit var viewModel :CustomerSupportViewModel
    /**
     * Row titles by index; the code uses indices 0 to 8 and finds rows again by comparing
     * titleName with these strings, so the titles need to be distinct.
     */
    lateinit var regTitle :Array<String>
    lateinit var myAdapter:RegistBaseDataAdapter
    /**
     * Clients in spinner order: the position from getposSpinner is used directly as an index here,
     * so entries must be added in the same order as the spinner's items.
     */
    private val clientList = mutableListOf<ClientModel>()
    /**
     * Country names in the device language, rebuilt on each country emission and handed to
     * AddUserActivity; mutableListOf gives an ArrayList, which is why the Serializable cast works.
     */
    private val countryList = mutableListOf<String>()
    private val ADD_USER = 101
    /**
     * Read once when the fragment is created; only "zh" selects the tw names, and every other
     * language gets the en names.
     */
    private val localLanguage = Locale.getDefault().getLanguage()

    /**
     * Warranty length in months that dateNowToString adds for expiry dates; starts at 12 and is
     * replaced from the month dialog.
     */
    var expiryMonth = 12

    /**
     * Warranty start date as yyyy-MM-dd; expiry dates are computed from it.
     */
    var selectNowDate = ""



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models are scoped to the activity, so any fragment of the same activity that
        // asks for them gets the same instances and data.
        viewModel = ViewModelProviders.of(requireActivity()).get(CustomerSupportViewModel::class.java)
        regViewModel = ViewModelProviders.of(requireActivity()).get(RegistSoldViewModel::class.java)
        regTitle = resources.getStringArray(R.array.registTitle)
        // With an empty string dateNowToString uses the current date, so the start date begins as
        // today.
        selectNowDate = dateNowToString(true, selectNowDate)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val mView = inflater.inflate(R.layout.component_recyclerview, container, false)


        val recyclerview = mView.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview.layoutManager = GridLayoutManager(context, 1)
        // createRows needs regTitle and an attached context, so the adapter can only be built
        // after onCreate.
        myAdapter = RegistBaseDataAdapter(createRows())
        // A view made again lists the clients already known; the factory observer below only
        // fills an empty clientList.
        myAdapter.data.find { it.spinnerType == RegistTitleData.SPINNER_USER }?.addSpinnerItem(clientList.map { it.customUserName ?: "" })
        recyclerview.adapter = myAdapter

        val itemDecoration = ItemDecoration()
        itemDecoration.itemDecoration(context!!, 1)
        recyclerview.addItemDecoration(itemDecoration)

        mView.reFab.visibility = View.VISIBLE
        mView.reFab.setImageDrawable(SirubaApp.context.getDrawable(R.drawable.ic_edit_bac_white))
        mView.reFab.drawable?.setTint(Color.WHITE)
        //點擊新增client
        mView.reFab.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The current country names go to AddUserActivity; its result comes back in
                // onActivityResult under ADD_USER.
                val intent = Intent(context, AddUserActivity::class.java)
                intent.putExtra("CountryList", countryList as Serializable)
                startActivityForResult(intent, ADD_USER)
            }
        })


        //item 內 button 點擊動作
        myAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as? RegistTitleData
            // The same button opens either a date picker or a month dialog, chosen by the row's
            // type.
            if(view.id == R.id.selectDateButton) {
                when(item?.type) {
                    RegistTitleData.SHOW_DATE -> {
                        //DateTime
                        DateTimeDialog.instance.DialogShow(context!!, item!!.registContent){
                            item.registContent = it
                            //保固開始時間
                            if(item.titleName == regTitle[6])  {
                                val value = regViewModel.getBaseData.value
                                if(value != null) {
                                    selectNowDate = it
                                    value.warrantyStartDate = it
                                    // Expiry is the chosen start plus expiryMonth months, e.g.
                                    // with 12 months a start on the 15th ends on the 15th of the
                                    // same month a year later.
                                    value.warrantyExpiryDate = dateNowToString(false, it)
                                    //有效日期
                                    val expiryIndex = createRows().indexOfFirst {
                                        it.titleName == regTitle[7]
                                    }
                                    val expiryItem = adapter.getItem(expiryIndex) as? RegistTitleData
                                    if(expiryItem != null) {
                                        expiryItem.registContent = value.warrantyExpiryDate
                                        myAdapter.notifyItemChanged(expiryIndex)
                                    }
                                }
                            }
                            // Only the changed rows are refreshed.
                            myAdapter.notifyItemChanged(position)
                        }
                    }
                    RegistTitleData.SELECT_MONTH -> {
                        // The month field lives in dialog_select_time; findViewById on the dialog
                        // finds it only after show() has inflated that layout, which holds because
                        // the lookups run inside the OK click.
                        val dialog = AlertDialog.Builder(context)
                                .setTitle(R.string.selectMonth)
                                .setView(R.layout.dialog_select_time)
                                .setNegativeButton(R.string.dialog_cancel, null)
                                .create()
                        // The positive button is set on the built dialog so its listener can reach
                        // that dialog to read the field.
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.dialog_ok),
                                DialogInterface.OnClickListener { di, i ->
                                    if(dialog.findViewById<EditText>(R.id.month).text.isNotEmpty()) {
                                        // The row shows the number followed by the unit text while
                                        // expiryMonth keeps only the number, e.g. input 24 sets
                                        // expiryMonth to 24.
                                        item!!.registContent = "${dialog.findViewById<EditText>(R.id.month).text}${getString(R.string.dialogUnitMonth)}"
                                        expiryMonth = dialog.findViewById<EditText>(R.id.month).text.toString().toInt()
                                        val expiryIndex = createRows().indexOfFirst {
                                            it.titleName == regTitle[7]
                                        }
                                        val expiryItem = adapter.getItem(expiryIndex) as? RegistTitleData
                                        val value = regViewModel.getBaseData.value
                                        if(value != null) {
                                            // Expiry is recomputed from selectNowDate, the start
                                            // date last kept by the date picker, with the new
                                            // month count.
                                            value.warrantyExpiryDate = dateNowToString(false, selectNowDate)
                                            if (expiryItem != null) {
                                                expiryItem.registContent = value.warrantyExpiryDate
                                            }
                                            myAdapter.notifyItemChanged(position)
                                            myAdapter.notifyItemChanged(expiryIndex)
                                        }
                                    }
                                })
                        dialog.show()
                    }
                }
            }
        }

        //點選spinner 顯示的客戶資訊做配對
        myAdapter.getposSpinner.observe(viewLifecycleOwner, Observer {
            val mData = myAdapter.data
            if(it != null) {
                val selectClient = clientList[it]
                // The client's name is posted as the company.
                regViewModel.company.postValue(selectClient.customUserName)
                //address
                myAdapter.setData(mData.indexOfFirst {
                    it.titleName == regTitle[3]
                }, RegistTitleData(regTitle[3], selectClient.custiomAddress?: ""))
                //phone
                myAdapter.setData(mData.indexOfFirst {
                    it.titleName == regTitle[4]
                }, RegistTitleData(regTitle[4], selectClient.customPhoneNumber?: ""))
                //contactPerson
                myAdapter.setData(mData.indexOfFirst {
                    it.titleName == regTitle[5]
                }, RegistTitleData(regTitle[5], selectClient.customPrincipal?: ""))
                //country
                myAdapter.setData(mData.indexOfFirst {
                    it.titleName == regTitle[2]
                }, RegistTitleData(regTitle[2], selectClient.customContry?: ""))
                // Existing base data is updated and posted again so observers are told; otherwise
                // a new record is made with both dates computed from selectNowDate and
                // expiryMonth.
                val value = regViewModel.getBaseData.value
                if(value != null) {
                    value.custiomAddress = selectClient.custiomAddress?: ""
                    value.customPhoneNumber = selectClient.customPhoneNumber?: ""
                    value.customPrincipal = selectClient.customPrincipal?: ""
                    value.customUserName = selectClient.customUserName?: ""
                    value.customContry = selectClient.customContry?: ""
                    regViewModel.baseData.postValue(value)
                }else {
                    val newBaseData = BaseUserModel(
                            selectClient.custiomAddress?: "",
                            selectClient.customContry?: "",
                            "",
                            selectClient.customPhoneNumber?: "",
                            selectClient.customPrincipal?: "",
                            selectClient.customUserName?: "",
                            dateNowToString(true, selectNowDate),
                            dateNowToString(false, selectNowDate))
                    regViewModel.baseData.postValue(newBaseData)
                }
            }
        })

        // Each country emission is forwarded to RegistSoldViewModel, where the factory observer
        // looks names up, and replaces countryList; names missing in the chosen language are
        // dropped.
        viewModel.country.observe(viewLifecycleOwner, Observer {
            regViewModel.countryList.postValue(it)
            countryList.clear()
            when(localLanguage) {
                "zh" ->{
                    countryList.addAll(it?.mapNotNull { it.tw }?: emptyList())
                }
                else-> {
                    countryList.addAll(it?.mapNotNull { it.en }?: emptyList())
                }
            }
            val countryRow = myAdapter.data.find {
                it.spinnerType == RegistTitleData.SPINNER_COUNTRY
            }

            countryRow?.addSpinnerItem(countryList)
        })

        regViewModel.getFactoryList.observe(viewLifecycleOwner, Observer {
            // FetchFactory runs on every onStart, so this guard keeps later emissions from adding
            // the same clients again; once clientList has any entry, including one added from
            // AddUserActivity, new factory lists are ignored.
            if (clientList.size == 0) {
                // Spinner labels are the factory userName values, in the same order the clients
                // are added below.
                val spinnerContent = it?.map { it.userName ?: "" }

                it?.forEach { factory ->
                    // match the factory's country against either language name; the name as the
                    // server gives it stays when the countries have not arrived yet
                    val findCountry = regViewModel.countryList.value?.find {
                        it.tw == factory.country || it.en == factory.country
                    }
                    val countryName = when(localLanguage) {
                        "zh" ->{
                            findCountry?.tw
                        }
                        else-> {
                            findCountry?.en
                        }
                    }

                    val client = ClientModel(factory.address, countryName ?: factory.country,
                            null, factory.phoneNumber,
                            factory.displayName,
                            factory.userName)
                    clientList.add(client)
                }

                val clientRow = myAdapter.data.find {
                    it.spinnerType == RegistTitleData.SPINNER_USER
                }

                clientRow?.addSpinnerItem(spinnerContent?: emptyList())
                // Refreshes every row so the spinner row shows its new items.
                myAdapter.notifyDataSetChanged()
            }
        })

        return mView
    }

    /**
     * Builds the nine rows fresh on each call from regTitle, the signed-in user's name,
     * selectNowDate and expiryMonth: row 1 is the client spinner, row 6 the date picker, row 7 the
     * computed expiry and row 8 the month selector. Needs an attached context.
     */
    fun createRows(): ArrayList<RegistTitleData> {
        return arrayListOf(
                RegistTitleData(regTitle[0], AuthService().getUserData(context!!)?.userName?: ""),
                RegistTitleData(regTitle[1], "", RegistTitleData.SHOW_SPINNER,RegistTitleData.SPINNER_USER),
                RegistTitleData(regTitle[2], ""),
                RegistTitleData(regTitle[3], ""),
                RegistTitleData(regTitle[4], ""),
                RegistTitleData(regTitle[5], ""),
                RegistTitleData(regTitle[6], dateNowToString(true, selectNowDate), RegistTitleData.SHOW_DATE),
                RegistTitleData(regTitle[7], dateNowToString(false, selectNowDate)),
                RegistTitleData(regTitle[8], "${expiryMonth}${getString(R.string.dialogUnitMonth)}",RegistTitleData.SELECT_MONTH ))
    }

    /**
     * Parses nowDate as year-month-day split on "-", making the month zero-based for Calendar, or
     * uses today when it is empty; for an end date it adds expiryMonth months. Calendar.add clamps
     * the day when needed, e.g. the 31st plus one month, when that month has 30 days, gives the
     * 30th.
     */
    fun dateNowToString(isStart: Boolean, nowDate: String): String {
        val calendar = Calendar.getInstance()
        if(nowDate.isNotEmpty()) {
            val dateParts = nowDate.split("-")
            calendar.set(dateParts[0].toInt(),dateParts[1].toInt()-1,dateParts[2].toInt())
        }
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd");
        if(!isStart){
            calendar.add(Calendar.MONTH, expiryMonth)
        }
        return simpleDateFormat.format(calendar.time)
    }

    override fun onStart() {
        super.onStart()
        // Asks for the factory list each time the fragment starts; the observer uses it only while
        // clientList is empty.
        regViewModel.FetchFactory()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful ADD_USER result that carries a ClientModel under "Result" is taken.
        if(requestCode == ADD_USER && resultCode == Activity.RESULT_OK) {
            val client = data?.getSerializableExtra("Result") as? ClientModel
            if(client != null) {
                // The new client goes to the front of clientList, and its name is passed to the
                // adapter through addSpinnerList.
                clientList.add(0, client)
                myAdapter.addSpinnerList(client.customUserName?: "")
            }
        }
    }


}
