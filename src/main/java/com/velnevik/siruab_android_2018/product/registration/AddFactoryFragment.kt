/*
 * Shows a fixed six-row form for registering a new factory and sends it through
 * AccountRepository.addGarment. On success it moves to the product registration main screen with
 * the entered values. onViewCreated gets the view model, builds the rows with setRecyclerView and
 * then wires taps with setListener. onResume asks the view model to reload the country list and
 * the registered factories, which the form reads through LiveData observers. Field values are
 * never stored in the row models: each Next tap reads them back from the row views by adapter
 * position, so positions 0 to 5 must stay name, country, contact, email, phone and address.
 */
package com.velnevik.siruab_android_2018.product.registration

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.SystemClock
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.fragment.findNavController

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.CountryModel
import com.velnevik.siruab_android_2018.models.account.AddGarmentModel
import com.velnevik.siruab_android_2018.models.registration.DataInfoModel
import com.velnevik.siruab_android_2018.repository.AccountRepository
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.registration.AddFactoryAdapter
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.registration.Bean
import com.velnevik.siruab_android_2018.services.shared.SpaceItemDecoration
import com.velnevik.siruab_android_2018.utils.DialogData
import com.velnevik.siruab_android_2018.viewModel.ProductRegistrationViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import org.jetbrains.anko.sdk25.coroutines.onClick

import java.util.Locale

/**
 * A simple [Fragment] subclass.
 * Use the [AddFactoryFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class AddFactoryFragment : Fragment() {
    /**
     * Filled from the arguments bundle in onCreate; newInstance is what writes them there.
     */
    private var param1: String? = null
    private var param2: String? = null
    lateinit var viewModel: ProductRegistrationViewModel
    /**
     * Starts as an empty placeholder that setRecyclerView replaces with the adapter over baseList,
     * so setListener must run after it or its listeners attach to the discarded adapter.
     */
    var mAdapter = AddFactoryAdapter(arrayListOf())
    /**
     * Time of the last Next tap on the elapsedRealtime clock, compared with defaultInterval to
     * drop rapid repeats.
     */
    var lastTimeClicked: Long = 0
    /**
     * Replaced wholesale by each non-null countryData value; until one arrives, the country picker
     * is built from an empty list.
     */
    var countryList = arrayListOf<CountryModel>()
    /**
     * Row models backing the adapter; cleared and rebuilt each time the view is created, so coming
     * back to the fragment does not append a second set of rows.
     */
    private val baseList = mutableListOf<Bean>()
    /**
     * Language and region tag worked out once when the fragment is constructed, for example
     * "en-US" for US English; only an exact "zh-TW" match makes the picker use the tw country
     * names.
     */
    val localLanguage = Locale.getDefault().language + "-" + Locale.getDefault().country
    /**
     * Form values captured on the last handled Next tap, reused for the navigation arguments once
     * the request succeeds.
     */
    var name: String = ""
    var country: String = ""
    var displayName: String = ""
    var phoneNumber: String = ""
    var email: String = ""
    var address: String = ""
    /**
     * Minimum gap, in milliseconds, between handled Next taps.
     */
    var defaultInterval = 1000
    /** The add request; disposed with the view, so its reply no longer navigates from a left screen. */
    private var addGarmentRequest: Disposable? = null

    /**
     * Copies the two optional arguments; a fragment created without arguments leaves both null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_factory, container, false)
    }

    /**
     * The view model is scoped to this fragment and must be set before setListener observes its
     * LiveData; onResume, which runs after this, also relies on it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(ProductRegistrationViewModel::class.java)
        setRecyclerView(view)
        setListener(view)
    }

    /**
     * 設定列表
     */
    private fun setRecyclerView(view: View) {
        baseList.clear()
        // Each row gets a type that selects its layout in the adapter, plus a label, an empty
        // value and a hint; the explicit indexes fix the order that the Next handler reads by
        // position.
        var nameRow = Bean()
        nameRow.apply {
            type = Bean.TYPE_FACTORY
            model = DataInfoModel(getString(R.string.garment_name), "", getString(R.string.please_enter))
        }
        baseList.add(0, nameRow)
        var countryRow = Bean()
        countryRow.apply {
            type = Bean.TYPE_COUNTRY
            model = DataInfoModel(getString(R.string.country), "", getString(R.string.choose_country_add))
        }
        baseList.add(1, countryRow)
        var contactRow = Bean()
        contactRow.apply {
            type = Bean.TYPE_CONTACT
            model = DataInfoModel(getString(R.string.contact), "", getString(R.string.please_enter))
        }
        baseList.add(2, contactRow)
        var emailRow = Bean()
        emailRow.apply {
            type = Bean.TYPE_EMAIL
            model = DataInfoModel(getString(R.string.email), "", getString(R.string.please_enter))
        }
        baseList.add(3, emailRow)
        var phoneRow = Bean()
        phoneRow.apply {
            type = Bean.TYPE_PHONE
            model = DataInfoModel(getString(R.string.phone), "", getString(R.string.please_enter))
        }
        baseList.add(4, phoneRow)
        var addressRow = Bean()
        addressRow.apply {
            type = Bean.TYPE_ADDRESS
            model = DataInfoModel(getString(R.string.address), "", getString(R.string.please_enter))
        }
        baseList.add(5, addressRow)
        mAdapter = AddFactoryAdapter(baseList)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        // A one-column grid lays the rows out as a plain vertical list.
        recycler.layoutManager = GridLayoutManager(recycler.context, 1)
        recycler.adapter = mAdapter
        recycler.addItemDecoration(SpaceItemDecoration(0, 5, 0, 5))
    }

    private fun setListener(view: View) {
        // Attaches the adapter to the same recycler that every later getViewByPosition call is
        // given.
        mAdapter.bindToRecyclerView(view.findViewById(R.id.recycler))
        // Keeps countryList in step with the view model for the fragment's lifetime; a null value
        // keeps the previous list.
        viewModel.countryData.observe(this, Observer {
            if (it != null) {
                countryList = it
            }
        })
        mAdapter.setOnItemChildClickListener { _, item, position ->
            when {
                // Only the country row (position 1) opens a picker. Taps on other rows'
                // edt_content are ignored here.
                item.id == R.id.edt_content && position == 1 -> {
                    // Picker labels follow countryList order, so the chosen label is only text and
                    // no country object is kept.
                    var choice = arrayListOf<String>()
                    countryList.forEach {
                        when (localLanguage) {
                            "zh-TW" -> choice.add(it.tw.toString())
                            else -> choice.add(it.en.toString())
                        }
                    }
                    // The chosen label is written straight into the country row's view, which is
                    // the only place the Next handler reads the country from.
                    DialogData.instance.selectDialog(getString(R.string.choose_country),
                        context,
                        choice,
                        {
                            Log.d("AddFactoryFragment", "selectDialog: $it")
                            // The country row's edt_content is a text view filled by the picker
                            // rather than typed into, so it is cast to AppCompatTextView here.
                            val countryView: AppCompatTextView =
                                mAdapter.getViewByPosition(view.findViewById(R.id.recycler),
                                    1,
                                    R.id.edt_content) as AppCompatTextView
                            countryView.text = it
                        })
                }
            }
        }
        val next = view.findViewById<TextView>(R.id.txt_next)
        next.onClick {
            // A tap is handled only if at least defaultInterval ms have passed since the previous
            // tap; since lastTimeClicked is updated after every tap, handled or not, taps at 5000
            // and 5600 ms mean the next one is handled only at 6600 ms or later.
            if (SystemClock.elapsedRealtime() - lastTimeClicked >= defaultInterval) {
                // A country row that is not laid out (scrolled away) reads as empty.
                val txtCountry =
                    (mAdapter.getViewByPosition(view.findViewById(R.id.recycler),
                        1,
                        R.id.edt_content) ?: TextView(context)) as TextView
                // Each text field is taken from the EditText in its row's edt_content, located by
                // the row's fixed position.
                name = (mAdapter.getViewByPosition(view.findViewById(R.id.recycler),
                    0,
                    R.id.edt_content))
                        ?.findViewById<EditText>(R.id.edt_content)?.text.toString()
                country = txtCountry.text.toString()
                displayName = mAdapter.getViewByPosition(view.findViewById(R.id.recycler),
                    2,
                    R.id.edt_content)?.findViewById<EditText>(R.id.edt_content)?.text.toString()
                email = mAdapter.getViewByPosition(view.findViewById(R.id.recycler),
                    3,
                    R.id.edt_content)?.findViewById<EditText>(R.id.edt_content)?.text.toString()
                phoneNumber = mAdapter.getViewByPosition(view.findViewById(R.id.recycler),
                    4,
                    R.id.edt_content)?.findViewById<EditText>(R.id.edt_content)?.text.toString()
                address = mAdapter.getViewByPosition(view.findViewById(R.id.recycler),
                    5,
                    R.id.edt_content)?.findViewById<EditText>(R.id.edt_content)?.text.toString()
                var isDuplicate = false
                // Marks a duplicate when a registered factory has the same country text and a
                // userName equal to the entered name; isDuplicate only affects this tap if the
                // observer runs before the check below.
                viewModel.arvindData.observe(this@AddFactoryFragment, Observer {
                    if (it != null) {
                        for (index in it.indices) {
                            if (it[index].country == txtCountry.text.toString()
                                && it[index].userName == name) {
                                isDuplicate = true
                            }
                        }
                    }
                })
                // A duplicate shows its own warning and skips both the form checks and the
                // request.
                if (isDuplicate) {
                    view.findViewById<ConstraintLayout>(R.id.warning_layout).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.txt_warning).text =
                        getString(R.string.factory_is_added)
                } else {
                    // The first failing check sets the warning, in the order name, country,
                    // contact, phone, address, email, then an '@' test, with blank meaning empty
                    // after trimming; an email of "abc" with every other field filled shows
                    // email_is_not_correct.
                    when {
                        name.trim() == "" -> {
                            view.findViewById<ConstraintLayout>(R.id.warning_layout).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.txt_warning).text =
                                getString(R.string.please_complete_form)
                        }
                        country.trim() == "" -> {
                            view.findViewById<ConstraintLayout>(R.id.warning_layout).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.txt_warning).text =
                                getString(R.string.please_complete_form)
                        }
                        displayName.trim() == "" -> {
                            view.findViewById<ConstraintLayout>(R.id.warning_layout).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.txt_warning).text =
                                getString(R.string.please_complete_form)
                        }
                        phoneNumber.trim() == "" -> {
                            view.findViewById<ConstraintLayout>(R.id.warning_layout).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.txt_warning).text =
                                getString(R.string.please_complete_form)
                        }
                        address.trim() == "" -> {
                            view.findViewById<ConstraintLayout>(R.id.warning_layout).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.txt_warning).text =
                                getString(R.string.please_complete_form)
                        }
                        email.trim() == "" -> {
                            view.findViewById<ConstraintLayout>(R.id.warning_layout).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.txt_warning).text =
                                getString(R.string.please_complete_form)
                        }
                        !email.contains('@') -> {
                            view.findViewById<ConstraintLayout>(R.id.warning_layout).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.txt_warning).text =
                                getString(R.string.email_is_not_correct)
                        }
                        else -> {
                            AccountRepository.instance.apply {
                                // The request sends the address and user name with line breaks
                                // removed and re-reads contact, email and phone from the rows.
                                // Replies are handled on the main thread, and an error shows its
                                // message in the warning area.
                                addGarmentRequest = addGarment(
                                    AddGarmentModel(
                                        Address = address.replace("\n", ""),
                                        Country = txtCountry.text.toString(),
                                        DisplayName = mAdapter.getViewByPosition(
                                            view.findViewById(
                                                R.id.recycler
                                            ), 2, R.id.edt_content
                                        )?.findViewById<EditText>(R.id.edt_content)?.text.toString(),
                                        Email = mAdapter.getViewByPosition(
                                            view.findViewById(
                                                R.id.recycler
                                            ), 3, R.id.edt_content
                                        )?.findViewById<EditText>(R.id.edt_content)?.text.toString(),
                                        PhoneNumber = mAdapter.getViewByPosition(
                                            view.findViewById(
                                                R.id.recycler
                                            ), 4, R.id.edt_content
                                        )?.findViewById<EditText>(R.id.edt_content)?.text.toString(),
                                        UserName = name.replace("\n", "")
                                    )
                                )
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(
                                        onError = {
                                            view.findViewById<ConstraintLayout>(R.id.warning_layout).visibility = View.VISIBLE
                                            view.findViewById<TextView>(R.id.txt_warning).text = it.message
                                        },
                                        onNext = {
                                            Log.d("addGarment", "addGarment: $it")
                                            val args = Bundle()
                                            args.apply {
                                                // The arguments carry the fields as captured, so
                                                // address and name keep any line breaks. The value
                                                // the request emits is added as factoryId and isAdd
                                                // is set to true.
                                                this.putString("name", name)
                                                this.putString("country", country)
                                                this.putString("displayName", displayName)
                                                this.putString("phoneNumber", phoneNumber)
                                                this.putString("address", address)
                                                this.putString("email", email)
                                                this.putString("factoryId", it)
                                                this.putBoolean("isAdd", true)
                                            }
                                            findNavController().navigate(
                                                R.id.action_addFactoryFragment_to_productRegistrationMainFragment,
                                                args
                                            )
                                        }
                                    )
                            }
                        }
                    }
                }
            }
            // Set after every tap, so a tap that falls inside the interval still pushes the next
            // allowed time forward.
            lastTimeClicked = SystemClock.elapsedRealtime()
        }

        val back = view.findViewById<ImageView>(R.id.img_back)
        // Back returns to the main screen without arguments, unlike a successful add.
        back.onClick {
            findNavController().navigate(R.id.action_addFactoryFragment_to_productRegistrationMainFragment)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the latest submission is held in addGarmentRequest; it stays null if Next never
        // reached the submit branch.
        addGarmentRequest?.dispose()
    }

    override fun onResume() {
        // Refetching on every resume refreshes the picker choices through the countryData observer
        // and the registered factories that the Next handler checks duplicates against.
        super.onResume()
        // 取得國家清單
        viewModel.fetchCountryData()
        // 取得已註冊的工廠資料
        viewModel.fetchArvindData()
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
         * @return A new instance of fragment AddFactoryFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AddFactoryFragment().apply {
                // Stores both values under ARG_PARAM1 and ARG_PARAM2 so that onCreate can read
                // them back, also when the fragment is recreated from saved state.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
