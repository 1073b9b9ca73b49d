/*
 * Shows quality-control entries as a one-column list. newInstance stores the list in the
 * arguments, onCreate copies it into qcList, and onCreateView hands qcList to the adapter. A
 * missing argument leaves the list empty instead of null.
 */
package com.velnevik.siruab_android_2018.productinfo.containers

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.qualityModels.QualityModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Product.ProductQCAdapter

class ProductQCFragment : Fragment() {

    /**
     * Created empty and never reassigned, so the adapter always receives a non-null list.
     */
    private val qcList = ArrayList<QualityModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key or wrong type gives null here, and then nothing is copied.
        val list = arguments?.getSerializable("QC_List") as? ArrayList<QualityModel>
        if (list != null) {
            qcList.addAll(list)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val myRecycleView: RecyclerView = view.findViewById(R.id.recyclerview)
        val adapter = ProductQCAdapter(qcList)
        // A span count of 1 makes the grid behave as a vertical list.
        myRecycleView.layoutManager = GridLayoutManager(myRecycleView.context, 1)
        myRecycleView.adapter = adapter
        return view
    }


    companion object {

        @JvmStatic
        fun newInstance(qualityList: ArrayList<QualityModel>): ProductQCFragment {
            val args = Bundle()
            // This key must match the one read in onCreate.
            args.putSerializable("QC_List", qualityList)
            val fragment = ProductQCFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
