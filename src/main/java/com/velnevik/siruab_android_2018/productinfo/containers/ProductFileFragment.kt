/*
 * Shows a two-column grid of product documents and opens a tapped one in an external PDF viewer.
 * newInstance stores the list in the fragment arguments, onCreate reads it back into productDoc,
 * and onCreateView builds the adapter from that field. When the list is null, the layout manager
 * is still set but no adapter or spacing is added, so the grid stays empty. The click handler
 * looks up the tapped item by its position in that same productDoc list.
 */
package com.velnevik.siruab_android_2018.productinfo.containers

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.productModels.ProductDoc
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Product.ProductFileAdapter
import com.velnevik.siruab_android_2018.services.shared.SpaceItemDecoration
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

class ProductFileFragment : Fragment() {
    private var productDoc: ArrayList<ProductDoc>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast gives null when the key is missing or holds a non-list; the element type
        // is not checked.
        productDoc = arguments?.getSerializable("EXTRA_productDoc") as? ArrayList<ProductDoc>
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val myRecycleView: RecyclerView = view.findViewById(R.id.recyclerview)

        myRecycleView.layoutManager = GridLayoutManager(context, 2)
        if (productDoc != null) {
            // The adapter and the click handler share one list, so the adapter position maps
            // straight to a productDoc index.
            val adapter = ProductFileAdapter(productDoc!!)
            // Opens the selected document as a PDF in an external viewer
            adapter.setOnItemClickListener { _, _, position ->
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // FLAG_ACTIVITY_NEW_TASK launches the viewer as a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val uri = Uri.parse(productDoc!![position].url)
                // Data and type are set in one call because a separate setType clears the data and
                // setData clears the type.
                intent.setDataAndType(uri, "application/pdf")
                // With no PDF viewer installed a warning is shown, as the video tab does for links.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // context!! assumes the fragment is still attached when the click arrives.
                    DialogManager.getInstance().showMessageDialogGenerator(context!!, DialogTitle.Warning, getString(R.string.error_url))
                }
            }
            myRecycleView.addItemDecoration(SpaceItemDecoration(40, 20, 40, 40))
            myRecycleView.adapter = adapter
        }

        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(productDoc: ArrayList<ProductDoc>?): ProductFileFragment {
            val args = Bundle()
            // This key must match the one read in onCreate, or productDoc stays null.
            args.putSerializable("EXTRA_productDoc", productDoc)
            val fragment = ProductFileFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
