/*
 * Lists a product's electric-control entries in a single-column RecyclerView. newInstance stores
 * the list in the arguments, and onCreate copies it into the fragment's own list. onCreateView
 * hands that list to ProductElecAdapter and adds a header when the list is empty.
 */
package com.velnevik.siruab_android_2018.productinfo.containers

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.ElecCtrlModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Product.ProductElecAdapter

class ProductElecFragment : Fragment() {

    private val productElec = arrayListOf<ElecCtrlModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sourceList = arguments?.getSerializable("EXTRA_LIST") as? ArrayList<ElecCtrlModel>
        // When the argument is missing or is not an ArrayList, return exits onCreate early.
        // productElec then stays empty, which later triggers the empty-state header.
        productElec.addAll(sourceList ?: return)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        val productElecAdapter = ProductElecAdapter(productElec)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 1)
        recyclerView.adapter = productElecAdapter
        // Empty list: show a header without its content text
        if (productElec.size == 0) productElecAdapter.addHeaderView(setHeader(recyclerView))
        return view
    }

    private fun setHeader(recyclerView: RecyclerView): View{
        // Passing false inflates the header against the RecyclerView's layout params without
        // attaching it, so the adapter can place it.
        val header = LayoutInflater.from(context).inflate(R.layout.component_elecctrl, recyclerView, false)
        val content = header.findViewById<TextView>(R.id.content)
        // GONE instead of INVISIBLE, so the hidden text takes no space in the header.
        content.visibility = View.GONE
        return header
    }

    companion object {
        @JvmStatic
        fun newInstance(productElecCtrl: ArrayList<ElecCtrlModel>?): ProductElecFragment {
            val fragment = ProductElecFragment()
            val bundle = Bundle()
            bundle.putSerializable("EXTRA_LIST", productElecCtrl)
            fragment.arguments = bundle
            return fragment
        }
    }

}
