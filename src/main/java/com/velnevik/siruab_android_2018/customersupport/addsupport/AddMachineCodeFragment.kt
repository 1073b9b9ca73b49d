/*
 * Lets the user build a list of machine codes that lives in the activity-scoped
 * AddSupportActivityModel, so other fragments of the same activity see the same list. reloadData
 * copies the model's codes into mList and the adapter, and runs on create, on resume and whenever
 * the fragment is shown again. The adapter reports taps as an action string plus an item code.
 * "NewItem" opens an input dialog and adds the code only after a public product lookup finds it.
 * "ScanItem" starts a QR scan, and "removeItem" asks for confirmation before deleting the code
 * from both the model and the adapter.
 */
package com.velnevik.siruab_android_2018.customersupport.addsupport

import android.app.AlertDialog
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.zxing.integration.android.IntentIntegrator
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.AddSupportActivityModel
import com.velnevik.siruab_android_2018.services.adapter.AddMachineCodeAdapter
import com.velnevik.siruab_android_2018.services.api.product.ProductAPIService
import com.velnevik.siruab_android_2018.services.shared.SpaceItemDecoration
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

class AddMachineCodeFragment : Fragment() {
    private var viewModel: AddSupportActivityModel? = null
    private var myAdapter: AddMachineCodeAdapter? = null
    private val mList = ArrayList<String>()

    /**
     * reloadData runs here before onCreateView has built the adapter, so at this point it only
     * fills mList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            // Scoping the model to the activity rather than the fragment is what shares the code
            // list with the other add-support fragments.
            viewModel = ViewModelProviders.of(this).get(AddSupportActivityModel::class.java)
        }
        reloadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerview)
        // A span count of 1 gives a single column, so the grid behaves as a plain vertical list.
        val layoutManager = GridLayoutManager(context,1)
        recyclerView.layoutManager = layoutManager
        // context!! throws if the fragment is not attached. mList is the list the adapter is built
        // from.
        myAdapter = AddMachineCodeAdapter(context!!, mList,
                itemClickEvent = { action, itemCodeStr ->
                    if (action != null) {
                        // Actions are matched by exact string, so any other value reported by the
                        // adapter is silently ignored.
                        when (action) {
                            "NewItem" -> {
                                // A null entry from the dialog skips the network call and goes
                                // straight to the not-found warning.
                                DialogManager.getInstance().editAlertDialog(context!!, R.string.new_machine_code_editext_hint, R.string.dialog_ok) {
                                    newMachineCode ->
                                    if (newMachineCode != null) {
                                        // The wait dialog is closed first thing in the callback,
                                        // whatever the lookup returns.
                                        DialogManager.getInstance().showWaitDialog(context!!)
                                        ProductAPIService.getInstance().appFetchPublicProductInfo(newMachineCode) { response, code->
                                            DialogManager.getInstance().closeWaitDialog()
                                            // Only the presence of productInfo decides acceptance.
                                            // The returned code is not checked, so a response
                                            // without productInfo counts as not found.
                                            if (response != null && response.productInfo != null) {
                                                viewModel?.addMachineCode(newMachineCode!!)
                                                // Hiding and then showing in one transaction fires
                                                // onHiddenChanged(false), which calls reloadData and
                                                // reloads the list with the new code. committed is
                                                // null only when fragmentManager is null.
                                                val committed = this@AddMachineCodeFragment.fragmentManager?.beginTransaction()
                                                        ?.hide(this@AddMachineCodeFragment)
                                                        ?.show(this@AddMachineCodeFragment)?.commit()
                                                if (committed != null) {
                                                    // Returning here skips the warning below, so a
                                                    // successful add shows no message.
                                                    return@appFetchPublicProductInfo
                                                }
                                            }
                                            // Also reached when the refresh transaction could not be committed
                                            val msg = 	getString(R.string.notfindbarcode)
                                            // Shown for a null response, a response without
                                            // productInfo, or a refresh that could not be
                                            // committed. In the last case the code has already
                                            // been added to the model.
                                            DialogManager.getInstance().showMessageDialogGenerator(context!!, DialogTitle.Warning, msg)
                                        }
                                    } else {
                                        val msg = 	getString(R.string.notfindbarcode)
                                        DialogManager.getInstance().showMessageDialogGenerator(context!!, DialogTitle.Warning, msg)
                                    }
                                }
                            }
                            "ScanItem" -> {
                                scanQRCode()
                            }
                            "removeItem" -> {
                                // The Cancel button has a null listener, so it only dismisses the
                                // dialog. A null itemCodeStr makes OK a no-op.
                                AlertDialog.Builder(context)
                                        .setTitle(R.string.dialog_title)
                                        .setMessage("是否要刪除$itemCodeStr")
                                        .setNegativeButton(R.string.dialog_cancel, null)
                                        .setPositiveButton(R.string.dialog_ok) { dialog, which ->
                                            itemCodeStr?.let {
                                                // The code is removed from the model and from the
                                                // adapter, so the next reloadData rebuilds the same
                                                // list.
                                                viewModel?.removeMachineCode(it)
                                                myAdapter?.removeList(it)
                                            }
                                        }
                                        .show()
                            }
                        }
                    }
                })

        // Inflating against recyclerView with attachToRoot false gives the header RecyclerView
        // layout params without adding it to the view.
        val header = LayoutInflater.from(context).inflate(R.layout.recyclerview_add_machine_header, recyclerView, false)
        myAdapter?.setHeaderView(header)

        val footer = LayoutInflater.from(context).inflate(R.layout.component_add_machine_item, recyclerView, false)
        myAdapter?.setFooterView(footer)

        recyclerView.adapter = myAdapter
        recyclerView.addItemDecoration(SpaceItemDecoration(5, 25, 5,0))
        return view
    }

    /**
     * Besides normal show/hide navigation, this is the hook the hide-then-show transaction uses to
     * refresh after a code is added.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            reloadData()
        }
    }

    /**
     * Together with the call in onCreate, a fresh fragment reloads twice, which is harmless
     * because reloadData clears before filling.
     */
    override fun onResume() {
        super.onResume()
        reloadData()
    }

    /**
     * If the model returns null, mList is left empty but the adapter is neither updated nor
     * notified, so it keeps showing its previous rows.
     */
    private fun reloadData() {
        mList.clear()
        viewModel?.getMachineCode()?.let {
            mList.addAll(it)
            myAdapter?.updateArray(it)
            myAdapter?.notifyDataSetChanged()
        }
    }

    /** 掃描QRCode  */
    internal fun scanQRCode() {
        // The scan is started from the host activity, so the scan result comes back to the
        // activity's result handling, not to this fragment.
        val integrator = IntentIntegrator(this@AddMachineCodeFragment.activity)
        integrator.setDesiredBarcodeFormats("QR_CODE")
        integrator.setPrompt("Scan")
        integrator.setCameraId(0)
        integrator.setBeepEnabled(false)
        // With this enabled, the scan result also carries a path to the captured barcode image.
        integrator.setBarcodeImageEnabled(true)
        integrator.setOrientationLocked(false)
        integrator.initiateScan()
    }
}
