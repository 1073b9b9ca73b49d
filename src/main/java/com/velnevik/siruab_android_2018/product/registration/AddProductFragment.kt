/*
 * Collects the products for one registration, by typed number or QR scan, and submits them
 * together with the customer details received from the previous screen. The details and any
 * earlier list arrive in the fragment arguments and are copied into the fields. They are packed
 * into a bundle again whenever the screen is left, by back or after a refused submit. Each number
 * is first looked up with checkProductForDealer, and only a known, new number is inserted at the
 * top of list, followed by an adapter refresh and a new count text. Scanner results come back
 * through onActivityResult, which cuts the number out of the QR text. Submitting sends the whole
 * list with addRegistrationRecord, and the boolean it emits chooses the next screen.
 */
package com.velnevik.siruab_android_2018.product.registration

import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.navigation.fragment.findNavController

import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.registration.AddProductModel
import com.velnevik.siruab_android_2018.models.registration.ProductInfoModel
import com.velnevik.siruab_android_2018.repository.RegisteredRepository
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.registration.AddProductInfoAdapter
import com.velnevik.siruab_android_2018.services.shared.SpaceItemDecoration
import com.velnevik.siruab_android_2018.utils.DialogData
import com.velnevik.siruab_android_2018.viewModel.ProductRegistrationViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

import kotlinx.android.synthetic.main.fragment_add_product.view.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Keys used only by newInstance and onCreate; the registration data travels under the plain string
 * keys read in getArgumentValue.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AddProductFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var viewModel: ProductRegistrationViewModel? = null
    /**
     * Time on the elapsedRealtime clock of the last tap on next, delete-all or add. The three
     * buttons share it, and every tap sets it, even an ignored one, so quick taps keep extending
     * the lock: after a tap taken at 0 ms, taps at 600 ms and 1500 ms are both ignored, because
     * each comes under 1000 ms after the one before.
     */
    var lastTimeClicked = 0L
    /**
     * Products entered so far, newest first. setRecyclerView hands this same object to the
     * adapter, so the in-place add, remove and clear below show once notifyDataSetChanged is
     * called.
     */
    var list: ArrayList<ProductInfoModel> = arrayListOf()
    /**
     * Replaced in setRecyclerView by an adapter over list; setListener runs after that, so the row
     * click listener lands on the adapter the RecyclerView shows.
     */
    var mAdapter: AddProductInfoAdapter = AddProductInfoAdapter(arrayListOf())
    /**
     * Customer and warranty details from the previous screen; getArgumentValue fills them, and
     * back() and the refused-submit path send every one of them on unchanged.
     */
    var name = ""
    var country = ""
    var displayName = ""
    var phoneNumber = ""
    var address = ""
    var factoryId = ""
    var startDate = ""
    var endDate = ""
    var durationMonthString = ""
    var durationString = ""
    /**
     * Minimum gap in milliseconds between two accepted taps of the guarded buttons.
     */
    var defaultInterval: Int = 1000


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Present only when the fragment was built through newInstance.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_product, container, false)
    }

    /**
     * The root view is made focusable in touch mode and given focus so that its key listener
     * receives the hardware back key, which is routed to back() instead of the default navigation.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().apply {
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

                    // Only the key-down half of a back press calls back(), and that key-down is
                    // consumed, so the activity does not go back a second time.
                    if (event.action === KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        back()
                        return true
                    }
                    return false
                }
            })
        }
    }

    /**
     * Order matters: getArgumentValue must run before setRecyclerView so the adapter wraps the
     * list from the arguments, and setListener must follow setRecyclerView so the row listener is
     * set on that adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(ProductRegistrationViewModel::class.java)
        getArgumentValue()
        setRecyclerView(view)
        // Shows 0 on a fresh start, or the size of a list handed back in the arguments.
        requireView().txt_count.text = getString(R.string.count, list.size)
        setListener(view)
    }

    override fun onResume() {
        super.onResume()
        // Reads the arguments again each time the screen comes back to the foreground.
        getArgumentValue()
    }


    /**
     * Copies each argument key into its field. The eight string fields use toString() on a
     * nullable value, so a missing key or missing arguments give the text "null", while the two
     * duration fields fall back to an empty string.
     */
    private fun getArgumentValue() {
        name = arguments?.getString("name").toString()
        country = arguments?.getString("country").toString()
        displayName = arguments?.getString("displayName").toString()
        phoneNumber = arguments?.getString("phoneNumber").toString()
        address = arguments?.getString("address").toString()
        factoryId = arguments?.getString("factoryId").toString()
        startDate = arguments?.getString("startDate").toString()
        endDate = arguments?.getString("endDate").toString()
        durationMonthString = arguments?.getString("durationMonthString") ?: ""
        durationString = arguments?.getString("durationString") ?: ""
        // list is replaced only when the arguments carry one; otherwise the list already held is
        // kept. The cast checks only that the value is an ArrayList; its element type is not
        // checked here.
        if (arguments?.getSerializable("list") != null) {
            list = arguments?.getSerializable("list") as ArrayList<ProductInfoModel>
        }
        Log.d(
            "getSerializable",
            "addList: " + arguments?.getSerializable("list")
        )
        Log.d(
            "getArgumentValue",
            "name: $name country: $country displayName: $displayName phoneNumber: $phoneNumber address: $address factoryId: " +
                    "$factoryId startDate: $startDate endDate: $endDate durationMonthString: $durationMonthString durationString: $durationString list: $list"
        )
    }

    private fun setRecyclerView(view: View) {
        mAdapter = AddProductInfoAdapter(list)
        view.apply {
            recycler.apply {
                // A one-column GridLayoutManager, so the rows stack as a single vertical list.
                layoutManager = GridLayoutManager(context, 1)
                adapter = mAdapter
                addItemDecoration(SpaceItemDecoration(0, 5, 0, 5))
            }
        }
    }

    /**
     * Wires every control. Next, delete-all and add go through the shared lastTimeClicked check,
     * while back, scan and row removal are not rate-limited.
     */
    private fun setListener(view: View) {
        view.txt_next.onClick {

            if (SystemClock.elapsedRealtime() - lastTimeClicked >= defaultInterval) {

                // An empty list is refused on the spot with a warning and nothing is sent.
                if (list.size == 0) {
                    view.txt_warning.text = getString(R.string.please_enter_or_scan_no)
                    view.warning_layout.visibility = View.VISIBLE
                } else {
                    // The wait dialog is closed first thing in both onNext and onError.
                    DialogData.getInstance().showWaitDialog(context)
                    // The factory name is both the corporation and the customer's user name (a
                    // factory's user name is its FactoryName); the contact is the principal.
                    RegisteredRepository.getInstance().addRegistrationRecord(
                        AddProductModel(
                            address, country, name, phoneNumber, displayName, name,
                            list, endDate, startDate
                        )
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                            onNext = { it ->
                                DialogData.getInstance().closeWaitDialog()
                                Log.d(
                                    "addRegistrationRecord",
                                    "addRegistrationRecord: " + it
                                )
                                if (it) {
                                    // A true result goes to the result screen with no arguments.
                                    findNavController().navigate(R.id.action_addProductFragment_to_registrationResultFragment)
                                } else {
                                    // A false result sends every detail and the list to the
                                    // failure screen under the same keys that back() uses.
                                    val bundle = bundleOf(
                                        "name" to name,
                                        "country" to country,
                                        "displayName" to displayName,
                                        "phoneNumber" to phoneNumber,
                                        "address" to address,
                                        "factoryId" to factoryId,
                                        "startDate" to startDate,
                                        "endDate" to endDate,
                                        "durationString" to durationString,
                                        "durationMonthString" to durationMonthString,
                                        "list" to list
                                    )
                                    findNavController().navigate(
                                        R.id.action_addProductFragment_to_productFalseFragment,
                                        bundle
                                    )
                                }
                            },
                            onError = {
                                DialogData.getInstance().closeWaitDialog()
                                AlertDialog.Builder(context)
                                    .setMessage(it.message)
                                    .setPositiveButton(
                                        getString(R.string.ok),
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(di: DialogInterface, i: Int) {
                                                di.dismiss()
                                            }
                                        }).show()
                                Log.d(
                                    "RegisteredRepository",
                                    "addRegistrationRecord: " + it.message
                                )
                            }
                        )
                }
            }
            // Set on every tap, including an ignored one or one refused for an empty list, which
            // restarts the one-second window.
            lastTimeClicked = SystemClock.elapsedRealtime()
        }

        // Same path as the hardware back key.
        view.img_back.onClick {
            back()
        }

        // Asks first; only the positive button clears list in place, resets the count text to 0
        // and refreshes the adapter. Cancel leaves everything as it was.
        view.txt_delete_all.onClick {
            if (SystemClock.elapsedRealtime() - lastTimeClicked >= defaultInterval) {
                AlertDialog.Builder(context)
                    .setMessage(getString(R.string.delete_message))
                    .setPositiveButton(
                        getString(R.string.delete),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {
                                list.clear()
                                requireView().txt_count.text = getString(R.string.count, 0)
                                mAdapter.notifyDataSetChanged()
                                di?.dismiss()
                            }
                        })
                    .setNegativeButton(
                        getString(R.string.cancel),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {
                                di?.dismiss()
                            }
                        })
                    .show()
            }
            lastTimeClicked = SystemClock.elapsedRealtime()
        }


        // Manual entry: a blank field does nothing; otherwise the typed text is upper-cased before
        // the lookup.
        requireView().btn_add_product.onClick {

            if (SystemClock.elapsedRealtime() - lastTimeClicked >= defaultInterval) {

                if (requireView().edt_content.text.toString() != "") {
                    RegisteredRepository.getInstance()
                        .checkProductForDealer(requireView().edt_content.text.toString().toUpperCase())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                            onNext = { it ->
                                if (it.barcode == null) {
                                    // The lookup answer is checked in this order: a null barcode
                                    // means an unknown number, then a duplicate of an entry
                                    // already in list, then a barcode longer than 20 characters.
                                    // Each case shows its own warning and leaves the typed text in
                                    // place.
                                    requireView().txt_warning.text =
                                        getString(R.string.not_correct_no)
                                    requireView().warning_layout.visibility = View.VISIBLE
                                } else if (isExist(it.barcode.toString().toUpperCase())) {
                                    requireView().txt_warning.text = getString(R.string.duplicate_no)
                                    requireView().warning_layout.visibility = View.VISIBLE
                                } else if (it.barcode.length > 20) {
                                    requireView().txt_warning.text = getString(R.string.no_too_long)
                                    requireView().warning_layout.visibility = View.VISIBLE
                                } else {
                                    // Accepted: the warning is hidden and a product built from the
                                    // lookup answer is added. The duplicate test above upper-cased
                                    // the returned barcode, but the stored entry keeps it as
                                    // returned.
                                    requireView().warning_layout.visibility = View.INVISIBLE
                                    // The newest entry goes to the top of the list.
                                    list.add(
                                        0,
                                        ProductInfoModel(
                                            it.barcode.toString(),
                                            it.cat2.toString(),
                                            it.itemNo.toString(),
                                            it.itemDes.toString()
                                        )
                                    )
                                    Log.d("Barcode: reverse", "barcode list: " + list.toString())
                                    requireView().txt_count.text =
                                        getString(R.string.count, list.size)
                                    mAdapter.notifyDataSetChanged()
                                    // Cleared only on success, so a refused number stays in the
                                    // field for editing.
                                    requireView().edt_content.text.clear()
                                }
                            },
                            onError = {
                                Log.d("Barcode: onError", "onError: " + it.message)
                                requireView().txt_warning.text = it.message
                                requireView().warning_layout.visibility = View.VISIBLE
                            })

                }

            }
            // Also set for a blank field, so an empty tap blocks the guarded buttons for a second.
            lastTimeClicked = SystemClock.elapsedRealtime()
        }

        // Row button handler: report_button removes the first element of list equal to that row's
        // model, then refreshes the adapter and the count. There is no confirmation step.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val model: ProductInfoModel = adapter.getItem(position) as ProductInfoModel
            when (view.id) {
                R.id.report_button -> {
                    list.remove(model)
                    mAdapter.notifyDataSetChanged()
                    requireView().txt_count.text = getString(R.string.count, list.size)
                    Log.d("report_button", "" + list.size)
                }
            }
        }

        view.fab_scan.onClick {
            // The current count fills the scanner prompt.
            setupCameraKitView(list.size)
        }
    }

    /**
     * Leaves for the warranty screen, carrying every detail field and the current list, so the
     * products collected here travel with the navigation.
     */
    private fun back() {
        val bundle = bundleOf(
            "name" to name,
            "country" to country,
            "displayName" to displayName,
            "phoneNumber" to phoneNumber,
            "address" to address,
            "factoryId" to factoryId,
            "startDate" to startDate,
            "endDate" to endDate,
            "durationString" to durationString,
            "durationMonthString" to durationMonthString,
            "list" to list
        )
        findNavController().navigate(
            R.id.action_addProductFragment_to_warrantyFragment,
            bundle
        )
    }


    /**
     * Linear scan of list with exact, case-sensitive equality against productBarcode, returning at
     * the first match. Callers choose the casing: the manual path upper-cases first, and the scan
     * path passes the barcode as the lookup returned it.
     */
    fun isExist(barcode: String): Boolean {
        for (product in list) {
            if (barcode == product.productBarcode) {
                return true
            }
        }
        return false
    }

    /**
     * Receives the scan started by setupCameraKitView; only RESULT_OK is handled. The number is
     * the text between the first '=' and the first '$' of the QR contents. Example: "k=AB12$x"
     * gives startIndex 1+1=2 and endIndex 6, so the number is "AB12".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val result: IntentResult =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            var startIndex = result.contents.indexOf("=")
            startIndex++
            var endIndex = result.contents.indexOf("$")
            // If '$' is missing (endIndex -1) or does not come after the '=', nothing is looked up
            // and a toast is shown. With no '=', indexOf gives -1, so the number starts at index
            // 0.
            if (endIndex > startIndex) {
                val barcode: String = result.contents!!.substring(startIndex, endIndex)
                Log.d("Barcode: ", "barcode: " + barcode + " / data: " + result)
                if (barcode != "") {
                    // The scanned text goes to the lookup unchanged. An unknown number opens the
                    // fail dialog. A known new one is added at the top, stored under the scanned
                    // text, and opens the success dialog. A repeat opens the duplicate dialog. The
                    // duplicate test uses the barcode returned by the lookup.
                    RegisteredRepository.getInstance()
                        .checkProductForDealer(barcode)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                            onNext = {
                                if (it.barcode == null) {
                                    setFailDialog(barcode)
                                } else {
                                    Log.d("Barcode: ", "barcode list: " + list.toString())
                                    if (!isExist(it.barcode)) {
                                        list.add(
                                            0,
                                            ProductInfoModel(
                                                barcode,
                                                it.cat2.toString(),
                                                it.itemNo.toString(),
                                                it.itemDes.toString()
                                            )
                                        )
                                        Log.d("Barcode: reverse", "barcode list: " + list.toString())
                                        mAdapter.notifyDataSetChanged()
                                        requireView().txt_count.text =
                                            getString(R.string.count, list.size)
                                        setSuccessDialog(barcode)
                                    } else {
                                        setDuplicateFailDialog(barcode)
                                    }
                                }
                            },
                            onError = {
                                AlertDialog.Builder(context).setMessage(it.message)
                                    .setPositiveButton(getString(R.string.ok), null).show()
                            })
                }

            } else {
                Toast.makeText(context, "No Data", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shown after a scanned product is added. Enter closes it and starts the scanner again with
     * the new count, so items can be scanned one after another; the other button only closes it.
     */
    private fun setSuccessDialog(barcode: String) {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_reminder_ok, null)
        view.findViewById<TextView>(R.id.txt_title_ok).text = barcode
        var dialog = AlertDialog.Builder(context).setView(view).show()
        view.findViewById<TextView>(R.id.txt_enter).onClick {
            dialog.dismiss()
            setupCameraKitView(list.size)
        }
        view.findViewById<TextView>(R.id.txt_scan_ok).onClick {
            dialog.dismiss()
        }

    }

    /**
     * Same pattern as setSuccessDialog, titled with the unknown number; Enter rescans with the
     * count unchanged.
     */
    private fun setFailDialog(barcode: String) {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_reminder_not_ok, null)
        view.findViewById<TextView>(R.id.txt_title_not_ok).text = barcode
        var dialog = AlertDialog.Builder(context).setView(view).show()
        view.findViewById<TextView>(R.id.txt_enter).onClick {
            dialog.dismiss()
            setupCameraKitView(list.size)
        }
        view.findViewById<TextView>(R.id.txt_scan_ok).onClick {
            dialog.dismiss()
        }

    }

    /**
     * Same pattern as setFailDialog, for a number already in list.
     */
    private fun setDuplicateFailDialog(barcode: String) {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_reminder_duplicate, null)
        view.findViewById<TextView>(R.id.txt_title_duplicate).text = barcode
        var dialog = AlertDialog.Builder(context).setView(view).show()
        view.findViewById<TextView>(R.id.txt_enter).onClick {
            dialog.dismiss()
            setupCameraKitView(list.size)
        }
        view.findViewById<TextView>(R.id.txt_scan_ok).onClick {
            dialog.dismiss()
        }

    }

    /**
     * Starts the ZXing scan through forSupportFragment, so the result comes back to this
     * fragment's onActivityResult. Only QR codes are read, camera 0 is used, the beep is off, the
     * decoded image is kept and the scanner may rotate. count fills the prompt string.
     */
    private fun setupCameraKitView(count: Int) {
        val integrator = IntentIntegrator.forSupportFragment(this)
        integrator.setDesiredBarcodeFormats("QR_CODE")
        integrator.setPrompt(getString(R.string.complete_enter_no, count))
        integrator.setCameraId(0)
        integrator.setBeepEnabled(false)
        integrator.setBarcodeImageEnabled(true)
        integrator.setOrientationLocked(false)
        integrator.initiateScan()
    }

    /**
     * newInstance stores its two values under ARG_PARAM1 and ARG_PARAM2, which onCreate reads
     * back; it sets none of the registration keys that getArgumentValue reads.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AddProductFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

/** Support Fragment 28 has no requireView(): the fragment's view, which must exist by now. */
private fun Fragment.requireView() = view!!
