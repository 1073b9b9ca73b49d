/*
 * Shows a one-column list of material numbers under a header, stored in a SupportQAViewModel that
 * is scoped to the host activity and so shared with the other fragments of that activity. onCreate
 * fetches the view model, and onCreateView builds the list, its adapter and the dialog callback
 * that the adapter calls. onResume reloads the list from the view model. Each add or delete is
 * written to both the view model and the adapter, and then the adapter redraws, so the two copies
 * stay in step.
 */
package com.velnevik.siruab_android_2018.customersupport.qaSupport

import android.arch.lifecycle.ViewModelProviders
import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.SupportQAViewModel
import com.velnevik.siruab_android_2018.services.adapter.MateriaNumberAdapter
import com.velnevik.siruab_android_2018.services.shared.ItemDecoration
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

class MaterialNumberFragment : Fragment() {


    /**
     * Stays null if no activity is attached during onCreate; every later use goes through ?. so
     * nothing is saved then.
     */
    private var viewModel: SupportQAViewModel? = null
    /**
     * Built in onCreateView, so onResume, which runs after it, can fill it.
     */
    private var myAdapter: MateriaNumberAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            viewModel = ViewModelProviders.of(it).get(SupportQAViewModel::class.java)
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.component_recyclerview, container, false)

        val myRecyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)

        // With a span count of 1 the grid lays out as a plain vertical list.
        var layoutManager = GridLayoutManager(context, 1)
        myRecyclerView.layoutManager = layoutManager

        // isAdd: ask for a new material number; otherwise confirm deletion of item
        val handleDialog: (isAdd: Boolean, item:String) -> Unit = { isAdd, item ->
            if (isAdd) {
                // The entered text arrives as the inner item, which hides the outer item
                // parameter; a null or empty entry only shows a warning and changes nothing.
                DialogManager.getInstance().editAlertDialog(context!!, R.string.material_editext_hint, R.string.material_header_button) { item ->
                    if (item == null || item.isEmpty()) {
                        DialogManager.getInstance().showMessageDialogGenerator(context!!, DialogTitle.Warning, getString(R.string.material_editext_hint))
                    } else {
                        viewModel?.addMateriaNumber(item)
                        myAdapter?.addItem(item)
                        myAdapter?.notifyDataSetChanged()
                    }
                }

            } else {

                val builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.dialog_title)
                // The item is appended straight after the resource text, with no separator added.
                val msg = getString(R.string.dialog_delete_item)+item
                builder.setMessage(msg)
                builder.setNegativeButton(R.string.dialog_cancel, null)
                // Removal happens only on OK; the cancel button has a null listener, so it just
                // closes the dialog.
                builder.setPositiveButton(R.string.dialog_ok, { dialog, which ->

                    viewModel?.removeMateriaNumber(item)
                    myAdapter?.removeItem(item)
                    myAdapter?.notifyDataSetChanged()

                })
                builder.show()
            }

        }


        // The adapter gets handleDialog as its callback, so the add and delete dialogs run from
        // adapter events.
        myAdapter = MateriaNumberAdapter(context!!, handleDialog)

        // Passing the recycler view with false gives the header its layout params without
        // attaching it; the adapter takes ownership through setHeaderView.
        var headerView = LayoutInflater.from(context).inflate(R.layout.component_material_header, myRecyclerView, false);
        myAdapter?.setHeaderView(headerView)

        myRecyclerView.adapter = myAdapter


        val itemDecoration = ItemDecoration()
        itemDecoration.itemDecoration(context!!, 1)
        myRecyclerView.addItemDecoration(itemDecoration)


        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume shows changes made while the fragment was away; a null result
        // leaves the adapter as it was.
        viewModel?.getmateriaNumber()?.let {
            myAdapter?.updateItem(it)
            myAdapter?.notifyDataSetChanged()
        }
    }


}
