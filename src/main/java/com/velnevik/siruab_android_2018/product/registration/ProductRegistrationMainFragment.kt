/*
 * A fragment where the user picks a factory, sees its details, and moves on to the warranty screen
 * with the gathered values. On each resume it asks the view model to fetch the factory list. An
 * observer copies that list into factoryList and into factoryModelMap, keyed by the factory id as
 * text. Picking a factory in the dialog sets factoryId, and showFactoryInfo then reads that
 * factory's fields from the map. Values passed back in the arguments are restored on resume, and
 * Next packs every field into one bundle for navigation.
 */
package com.velnevik.siruab_android_2018.product.registration

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.RegistModel.ArvindInfoModel
import com.velnevik.siruab_android_2018.models.registration.DataInfoModel
import com.velnevik.siruab_android_2018.models.registration.ProductInfoModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.registration.FactoryInfoAdapter
import com.velnevik.siruab_android_2018.utils.DialogData
import com.velnevik.siruab_android_2018.viewModel.ProductRegistrationViewModel

import kotlinx.android.synthetic.main.fragment_product_registration_main.*
import kotlinx.android.synthetic.main.fragment_product_registration_main.view.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Keys for the bundle built by newInstance, read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ProductRegistrationMainFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ProductRegistrationMainFragment : Fragment() {
    private lateinit var viewModel: ProductRegistrationViewModel
    var factoryList = ArrayList<ArvindInfoModel>()
    private var productList = ArrayList<ProductInfoModel>()
    /**
     * Entries are overwritten per id and never removed, so ids from earlier fetches stay in the
     * map. A lookup of an id that is not present gives null, and the string templates in
     * showFactoryInfo turn that into the text "null".
     */
    private var factoryModelMap: MutableMap<String, ArvindInfoModel> = mutableMapOf()
    private var isAdd = false
    /** Whether getArgumentValue already observes the factory list for the factory carried back. */
    private var showsArgumentFactory = false
    private var param1: String? = null
    private var param2: String? = null

    /**
     * These hold the shown factory's details, set by showFactoryInfo or restored from the
     * arguments, and are sent in the Next bundle.
     */
    private var name = ""
    private var country = ""
    private var displayName = ""
    private var phoneNumber = ""
    private var address = ""
    internal var factoryId: String = ""
    internal var warrantyStartDate: String = ""
    internal var endDate: String = ""
    internal var durationMonthString = ""
    internal var durationString = ""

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
        return inflater.inflate(R.layout.fragment_product_registration_main, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(ProductRegistrationViewModel::class.java)

        // This observer is tied to the view lifecycle and only refreshes the list and map. It does
        // not redraw the factory details.
        viewModel.arvindData.observe(viewLifecycleOwner, Observer { response ->
            response?.let {
                factoryList = it
                for (model in response) {
                    factoryModelMap["${model.factoryId}"] = model
                }
            }
        })
        setListener(view)
    }

    /**
     * This needs the view to exist, since it uses the synthetic view references. Replacing the
     * chooser text with the user name is what lets Next pass its placeholder check. For example,
     * factoryId "12" with a matching entry gives five rows, the last one showing "12".
     */
    fun showFactoryInfo() {
        txt_choose_factory.text = "${factoryModelMap[factoryId]?.userName}"
        txt_choose_factory.setTextColor(resources.getColor(R.color.redOrange))
        warning_layout.visibility = View.INVISIBLE

        name = "${factoryModelMap[factoryId]?.userName}"
        country = "${factoryModelMap[factoryId]?.country}"
        displayName = "${factoryModelMap[factoryId]?.displayName}"
        phoneNumber = "${factoryModelMap[factoryId]?.phoneNumber}"
        address = "${factoryModelMap[factoryId]?.address}"

        val resultList:ArrayList<DataInfoModel> = arrayListOf(
            DataInfoModel(getString(R.string.country_title), country),
            DataInfoModel(getString(R.string.contact), displayName),
            DataInfoModel(getString(R.string.phone), phoneNumber),
            DataInfoModel(getString(R.string.address), address),
            DataInfoModel(getString(R.string.factory_id), factoryId)
        )

        recycler.run {
            // A span count of 1 gives a single-column list. A new adapter is set on every call.
            layoutManager = GridLayoutManager(context,1)
            adapter = FactoryInfoAdapter(resultList)
        }
    }

    private fun setListener(view: View) {
        view.txt_next.onClick {
            // Until a factory has been shown, the chooser still holds the placeholder string. In
            // that case Next shows the warning instead of navigating.
            if (view.txt_choose_factory.text == getString(R.string.choose_factory)) {
                view.warning_layout.visibility = View.VISIBLE
            } else {
                // These keys are the same ones getArgumentValue reads, including "list" for the
                // products.
                val bundle = bundleOf(
                    "name" to name,
                    "country" to country,
                    "displayName" to displayName,
                    "phoneNumber" to phoneNumber,
                    "address" to address,
                    "factoryId" to factoryId, //factory id
                    "startDate" to warrantyStartDate,
                    "endDate" to endDate,
                    "durationString" to durationString,
                    "durationMonthString" to durationMonthString,
                    "list" to productList
                )
                findNavController().navigate(R.id.action_productRegistrationMainFragment_to_warrantyFragment, bundle)
            }
        }

        view.img_back.onClick {
            // This finishes the hosting activity rather than popping the navigation stack.
            activity?.finish()
        }
        view.btn_add.onClick {
            findNavController().navigate(R.id.action_productRegistrationMainFragment_to_addFactoryFragment)
        }

        view.txt_choose_factory.onClick {
            // The four warranty values are cleared so that dates chosen for an earlier factory are
            // not sent with a newly picked one.
            warrantyStartDate = ""
            endDate = ""
            durationMonthString = ""
            durationString = ""
            // The dialog gets the current factoryList, which stays empty until the first fetch
            // returns. The callback receives the chosen factory id.
            DialogData.getInstance().selectFactoryDialog("", context, factoryList) {
                Log.d("ProductRegistrationMain", "selectDialog: $it")
                factoryId = it
                showFactoryInfo()
            }
        }
    }

    /**
     * Every resume fetches again and reapplies the arguments. Because of this, fields picked in
     * the dialog are overwritten by the argument values, or by empty strings when those arguments
     * are absent.
     */
    override fun onResume() {
        super.onResume()
        viewModel.fetchArvindData()
        getArgumentValue()
        Log.d("onResume", "ProductRegistrationMainFragment")
    }

    private fun getArgumentValue() {
        name = arguments?.getString("name") ?: ""
        country = arguments?.getString("country") ?: ""
        displayName = arguments?.getString("displayName") ?: ""
        phoneNumber = arguments?.getString("phoneNumber") ?: ""
        address = arguments?.getString("address") ?: ""
        factoryId = arguments?.getString("factoryId") ?: ""
        // A missing "isAdd" key reads as false from getBoolean.
        isAdd = arguments?.getBoolean("isAdd") ?: false
        warrantyStartDate = arguments?.getString("startDate") ?: ""
        endDate = arguments?.getString("endDate") ?: ""
        durationMonthString = arguments?.getString("durationMonthString") ?: ""
        durationString = arguments?.getString("durationString") ?: ""
        // The product list is replaced only when the key is present; otherwise the current
        // productList is kept. The cast is unchecked.
        arguments?.getSerializable("list")?.let {
            productList = it as ArrayList<ProductInfoModel>
        }
        Log.d("getArgumentValue", "name: $name country: $country displayName: $displayName phoneNumber: $phoneNumber address: $address factoryId: $factoryId isAdd: $isAdd startDate: $warrantyStartDate endDate: $endDate")
        // This runs only when arguments carried a factory back (isAdd or a non-empty name). It
        // observes once, on the first resume, so the restored factory is shown whenever the list
        // fetched in onResume arrives.
        if ((isAdd || name != "") && !showsArgumentFactory) {
            showsArgumentFactory = true
            // ViewModelProviders scoped to this fragment returns the same instance, so this
            // observes the same LiveData as onViewCreated. This observer uses the fragment's own
            // lifecycle, so it stays active until the fragment is destroyed. It redraws the
            // factory details on every later emission too.
            viewModel = ViewModelProviders.of(this).get(ProductRegistrationViewModel::class.java)
            viewModel.arvindData.observe(this, Observer { response ->
                response?.let {
                    factoryList = it
                    for (model in response) {
                        factoryModelMap["${model.factoryId}"] = model
                    }
                    showFactoryInfo()
                }
            })
        }
    }
    companion object {
        /**
         * Builds the fragment with the two strings stored under ARG_PARAM1 and ARG_PARAM2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ProductRegistrationMainFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
