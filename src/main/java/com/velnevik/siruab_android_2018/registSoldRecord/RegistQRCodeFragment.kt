/*
 * Shows the list of products being collected for a sold-record registration, backed by a
 * RegistSoldViewModel shared across the host activity. Products come in either from a QR scan or
 * from a code typed into a dialog. Both routes end in checkBarcodeAndAddMachine, which asks
 * ProductAPIService to check the code and passes any returned product to the view model. The
 * adapter and the count in the header are only refreshed from the view model's LiveData observer.
 * The header also shows the salesperson and company, and has a button that clears the whole list.
 */
package com.velnevik.siruab_android_2018.registSoldRecord

import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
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
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.registSoldRecord.viewmodel.RegistSoldViewModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.RegistSoldRecord.RegistQRCode
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.RegistSoldRecord.RegistQRCodeAdapter
import com.velnevik.siruab_android_2018.services.api.product.ProductAPIService
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RegistQRCodeFragment : Fragment() {
    private lateinit var header: View
    val myAdapter = RegistQRCodeAdapter()
    /**
     * Set in onCreate, before onCreateView needs it.
     */
    private lateinit var viewModel: RegistSoldViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to requireActivity() makes this fragment share the product list with anything
        // else in the same activity that asks for RegistSoldViewModel.
        viewModel = ViewModelProviders.of(requireActivity()).get(RegistSoldViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val layout = inflater.inflate(R.layout.component_recyclerview, container, false)


        // set recyclerview
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recyclerview)
        // A grid with one span, so it lays out as a plain vertical list.
        recyclerView.layoutManager = GridLayoutManager(context, 1)
        // Header View
        myAdapter.setHeaderView(setHeader(recyclerView))
        // adapter
        recyclerView.adapter = myAdapter

        // The adapter's position is passed straight to removeProduct, and the observer then
        // redraws the list.
        myAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            if (view.id == R.id.selectDateButton) {
                viewModel.removeProduct(position)
            }
        }

        // FAB
        val fab = layout.findViewById<FloatingActionButton>(R.id.reFab)
        fab.visibility = View.VISIBLE
        fab.setImageDrawable(SirubaApp.getContext().getDrawable(R.drawable.ic_edit_bac_white))
        // The drawable is tinted after it is set, because setTint acts on the current drawable.
        fab.drawable?.setTint(Color.WHITE)
        // FAB click
        fab.setOnClickListener {
            addDialog()

        }

        // count record
        viewModel.getViewProduct.observe(viewLifecycleOwner, Observer<ArrayList<RegistQRCode>> {
            // A null list leaves the adapter unchanged, but the header count below still updates.
            if (it != null) {
                myAdapter.setNewData(it)
                myAdapter.notifyDataSetChanged()

            }
            // For example, a list of three products shows the regProductTitle text followed by ":
            // 3", and a null list shows ": 0".
            header.findViewById<TextView>(R.id.countTitle).text = getString(R.string.regProductTitle) + ": " + (it?.size
                    ?: 0)
        })

        return layout
    }

    private fun addDialog() {
        val checkChooseItems: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { _, which ->
                when (which) {
                    // Which index starts which action depends on the item order in
                    // R.array.regAddProduct: index 0 scans and index 1 opens manual entry.
                    0 -> {
                        scannerQRCode()
                    }
                    1 -> {
                        codeDialog()
                    }
                }
            }
        AlertDialog.Builder(context).setTitle(R.string.dialog_select)
            .setItems(R.array.regAddProduct, checkChooseItems)
            .show()
    }

    private fun codeDialog() {
        // The dialog is created first and the positive button added afterwards, so the click
        // handler can refer to the dialog to find its EditText.
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.dialog_reg_code)
            .setView(R.layout.dialog_alert_new_machine)
            .setNegativeButton(R.string.dialog_cancel, null)
            .create()
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_ok)) { _, _ ->
            val code = dialog.findViewById<EditText>(R.id.dialog_alert_edit_new)
            checkBarcodeAndAddMachine(code.text.toString())
        }
        dialog.show()
    }

    private fun scannerQRCode() {
        // forSupportFragment sends the scan result to this fragment's onActivityResult rather than
        // the activity's.
        IntentIntegrator.forSupportFragment(this)
            .setDesiredBarcodeFormats("QR_CODE")
            .setCameraId(0)
            .setBeepEnabled(false)
            .setBarcodeImageEnabled(true)
            .setOrientationLocked(false)
            .initiateScan()
    }

    private fun setHeader(recyclerView: RecyclerView): View {
        header = LayoutInflater.from(context).inflate(R.layout.recyclerview_regist_qrcode_header, recyclerView, false)
        // clean list
        val deleteAllBtn = header.findViewById<Button>(R.id.deleteAll)
        // The list is cleared by handing the view model an empty list, which the observer then
        // shows as a count of 0.
        deleteAllBtn.setOnClickListener {
            DialogManager.instance.showMessageDialogCallBack(
                context,
                DialogTitle.Warning,
                SirubaApp.getContext().getString(R.string.deleteAllContent)
            ) {
                // it is true only when the user confirms the warning dialog.
                if (it) {
                    // clean all records
                    viewModel.addListProduct(ArrayList())
                }
            }
        }

        // 導入者
        header.findViewById<TextView>(R.id.userName).text =
            getString(R.string.salesperson) + ": " + AuthService().getUserData(SirubaApp.getContext())?.userName

        // This is called from onCreateView, so viewLifecycleOwner is already available here.
        viewModel.getCompany.observe(viewLifecycleOwner, Observer<String> {
            header.findViewById<TextView>(R.id.userCompany).text = getString(R.string.userCompany) + " " + it
        })

        // The initial count stays at 0 until the product observer first fires.
        header.findViewById<TextView>(R.id.countTitle).text = getString(R.string.regProductTitle) + ": 0"


        return header
    }

    fun checkBarcodeAndAddMachine(barcode: String) {
        // The wait dialog is closed in the callback whether or not a product came back.
        DialogManager.instance.showWaitDialog(context)
        ProductAPIService.instance.checkProductReg(barcode)
        { it ->

            DialogManager.instance.closeWaitDialog()

            // A null result means the code was not accepted, and a toast is shown instead.
            if (it != null) {

                // Both branches switch to the main thread before updating the view model or
                // showing UI.
                GlobalScope.launch(Dispatchers.Main) {
                    viewModel.addProduct(it)
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    Toast.makeText(context, R.string.registCheckBarcodeDialog, Toast.LENGTH_SHORT)
                        .show()

                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled scans and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == IntentIntegrator.REQUEST_CODE) {
            val result: IntentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)
            val scannedText = result.contents
            // The serial is the text between the first "=" and the first "$". For example,
            // "k=AB12$x" gives start 2, "$" at index 6, and serial "AB12".
            val start = scannedText.indexOf("=") + 1
            // A missing "$" gives -1, and a "$" straight after "=" equals start; both fall through
            // to the Empty Barcode toast.
            if (scannedText.indexOf("$") > start) {
                val serial = scannedText.substring(start, scannedText.indexOf("$"))

                // Scanning a serial that is already in the list shows a warning instead of calling
                // the server again.
                val repeat = viewModel.product.firstOrNull { it.barcode == serial }
                if (repeat != null) {

                    DialogManager.instance
                        .showMessageDialogGenerator(
                            context!!,
                            DialogTitle.Warning,
                            getString(R.string.scanner_d)
                        )
                } else {
                    // New serials go through the same server check as codes entered by hand.
                    checkBarcodeAndAddMachine(serial)

                }
            } else {
                Toast.makeText(context, "Empty Barcode", Toast.LENGTH_SHORT).show()
            }


        }
    }
}
