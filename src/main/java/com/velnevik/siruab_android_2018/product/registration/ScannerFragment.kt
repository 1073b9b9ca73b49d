/*
 * Runs a QR-code scanning loop that collects product entries, then passes them on to the
 * add-product screen together with the dealer details this fragment received as arguments. When
 * the view is created, the fragment copies the incoming string arguments into fields and launches
 * the ZXing scanner. The scan result comes back through onActivityResult, where a barcode is cut
 * out of the text and checked through RegisteredRepository on an Rx stream observed on the main
 * thread. A known product is appended to the shared list and a success dialog is shown; an unknown
 * one gets a failure dialog. Either dialog lets the user scan again, with the prompt showing the
 * current list size, or navigate on with the fields and the list in a Bundle.
 */
package com.velnevik.siruab_android_2018.product.registration

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.navigation.fragment.findNavController

import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.registration.BarcodeModel
import com.velnevik.siruab_android_2018.models.registration.ProductInfoModel
import com.velnevik.siruab_android_2018.repository.RegisteredRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import java.util.ArrayList

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Bundle keys written by newInstance and read back in onCreate; they are separate from the dealer
 * keys read in getArgumentsValue.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ScannerFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class ScannerFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Gains one entry per successful lookup and is never cleared here. It is declared as ArrayList
     * so it can go into the Bundle through putSerializable.
     */
    private var list: ArrayList<ProductInfoModel> = ArrayList()
    /**
     * These eight fields are filled in getArgumentsValue and forwarded unchanged, under the same
     * keys, by both dialogs.
     */
    private var name: String = ""
    private var country: String = ""
    private var displayName: String = ""
    private var phoneNumber: String = ""
    private var address: String = ""
    private var factoryId: String = ""
    private var startDate: String = ""
    private var endDate: String = ""
    /** The product lookup; disposed with the view, so its reply no longer opens dialogs on a left screen. */
    private var lookup: Disposable? = null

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
        return inflater.inflate(R.layout.fragment_scanner, container, false)
    }

    /**
     * The scanner opens as soon as the view exists. The arguments must be copied first so the
     * fields are ready before any dialog can navigate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getArgumentsValue()
        setupCameraKitView(list.size)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ScannerFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ScannerFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * If the arguments or a key are missing, the safe call yields null and Kotlin's toString turns
     * it into the text "null", so no field is ever null.
     */
    private fun getArgumentsValue(){
        name = arguments?.getString("name").toString()
        country = arguments?.getString("country").toString()
        displayName = arguments?.getString("displayName").toString()
        phoneNumber = arguments?.getString("phoneNumber").toString()
        address = arguments?.getString("address").toString()
        factoryId = arguments?.getString("factoryId").toString()
        startDate = arguments?.getString("startDate").toString()
        endDate = arguments?.getString("endDate").toString()
    }

    /**
     * completeNumber only fills the prompt text. For example, after two successful lookups it is
     * 2.
     */
    private fun setupCameraKitView(completeNumber: Int){
        // forSupportFragment makes the result come back to this fragment's onActivityResult rather
        // than the activity's.
        val scanIntegrator: IntentIntegrator = IntentIntegrator.forSupportFragment(this)
        scanIntegrator.setDesiredBarcodeFormats("QR_CODE")
        scanIntegrator.setPrompt(this.getString(R.string.complete_enter_no, completeNumber))
        scanIntegrator.setCameraId(0)
        scanIntegrator.setBeepEnabled(false)
        scanIntegrator.setBarcodeImageEnabled(true)
        scanIntegrator.setOrientationLocked(false)
        // Starts the scanner activity. Control returns asynchronously through onActivityResult.
        scanIntegrator.initiateScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed scan is ignored silently, with no toast and no rescan.
        if (resultCode == Activity.RESULT_OK)
        {
            val scanResult: IntentResult = IntentIntegrator.parseActivityResult(requestCode,
                resultCode, data)
            // The barcode is the text between the first "=" and the first "$"
            when {
                // Example: for "id=AB12$x", "=" is at 2 and "$" is at 7, so 3 < 7 and the barcode
                // is "AB12". With no "=", indexOf gives -1, so the start is 0 and the text before
                // the first "$" is taken. With no "$", or "$" right after "=", the check fails and
                // the user sees "No Data".
                scanResult.contents.indexOf("=")+1 < scanResult.contents.indexOf("$") -> {
                    val barcode: String = scanResult.contents.substring(scanResult.contents.indexOf("=")+1, scanResult.contents.indexOf("$"))
                    Log.d("Barcode: ", "barcode: $barcode / data: $scanResult")
                    if(barcode != "") {
                        // Only the delivery thread is set here. The repository decides where the
                        // request itself runs.
                        val barcodeCheck: Observable<BarcodeModel> = RegisteredRepository.getInstance().checkProductForDealer(barcode)
                            .observeOn(AndroidSchedulers.mainThread())
                        // Each scan overwrites this reference, so onDestroyView disposes only the
                        // most recent lookup.
                        lookup = barcodeCheck.subscribeBy(
                            onError = {
                                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                            },
                            onNext = { response ->
                                if (response.barcode == null) {
                                    // A response whose barcode is null means the product is
                                    // unknown. The list stays unchanged, and the failure dialog
                                    // still offers to continue with earlier entries.
                                    setFailDialog()
                                } else {
                                    Log.d("Barcode: ", "barcode list: ${list.toString()}")
                                    // The scanned barcode is stored, not the one in the response.
                                    // The other fields pass through toString, so a null becomes
                                    // the text "null".
                                    list.add(
                                        ProductInfoModel(
                                            productBarcode = barcode,
                                            productCAT2 = response.cat2.toString(),
                                            productItemNo = response.itemNo.toString(),
                                            productItemDes = response.itemDes.toString()
                                        )
                                    )
                                    setSuccessDialog()
                                }
                            }
                        )
                    }
                }
                else -> Toast.makeText(context, "No Data", Toast.LENGTH_SHORT).show()
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lookup?.dispose()
    }

    private fun setSuccessDialog(){
        val layout: View = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_ok, null)
        // show() both builds and displays the dialog. The returned instance is kept so the button
        // handlers can dismiss it.
        val alertDialog: AlertDialog = AlertDialog.Builder(context).setView(layout).show()
        layout.findViewById<TextView>(R.id.txt_enter).onClick {
            alertDialog.dismiss()
            // Rescans with the updated count, so after this success the prompt shows the new list
            // size.
            setupCameraKitView(list.size)
        }
        layout.findViewById<TextView>(R.id.txt_scan_ok).onClick {
            alertDialog.dismiss()
            Log.d("putSerializable", list.toString())
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putString("country", country)
            bundle.putString("displayName", displayName)
            bundle.putString("phoneNumber", phoneNumber)
            bundle.putString("address", address)
            bundle.putString("factoryId", factoryId)
            bundle.putString("startDate", startDate)
            bundle.putString("endDate", endDate)
            bundle.putSerializable("list", list)
            // The destination receives the dealer strings plus the accumulated list under the key
            // "list".
            findNavController().navigate(R.id.action_scannerFragment_to_addProductFragment, bundle)

        }
    }

    /**
     * Mirrors setSuccessDialog with a different layout. Both buttons behave the same, including
     * passing along whatever the list already holds.
     */
    private fun setFailDialog(){
        val layout: View = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_not_ok, null)
        val alertDialog: AlertDialog = AlertDialog.Builder(context).setView(layout).show()
        layout.findViewById<TextView>(R.id.txt_enter).onClick {
            alertDialog.dismiss()
            // The count is unchanged here because nothing was added for the unknown barcode.
            setupCameraKitView(list.size)
        }
        layout.findViewById<TextView>(R.id.txt_scan_ok).onClick {
            alertDialog.dismiss()
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putString("country", country)
            bundle.putString("displayName", displayName)
            bundle.putString("phoneNumber", phoneNumber)
            bundle.putString("address", address)
            bundle.putString("factoryId", factoryId)
            bundle.putString("startDate", startDate)
            bundle.putString("endDate", endDate)
            bundle.putSerializable("list", list)
            findNavController().navigate(R.id.action_scannerFragment_to_addProductFragment, bundle)
        }
    }
}
