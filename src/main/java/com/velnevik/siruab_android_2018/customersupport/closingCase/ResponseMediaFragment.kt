/*
 * Shows a list of response file models in a two-column grid. newInstance stores the list in the
 * fragment's arguments under "EXTRA_LIST". onCreate reads that key back into the private list, and
 * onCreateView hands the list to a ResponseMediaAdapter. Android calls onCreate before
 * onCreateView, so the adapter sees the filled list.
 */
package com.velnevik.siruab_android_2018.customersupport.closingCase

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.ResponseFilesModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.ResponseMediaAdapter
import com.velnevik.siruab_android_2018.services.shared.SpaceItemDecoration
import kotlinx.android.synthetic.main.component_recyclerview.view.*

class ResponseMediaFragment : Fragment() {
  // Filled only in onCreate and passed by reference to the adapter.
  private val list = ArrayList<ResponseFilesModel>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // If the argument is missing or the cast fails, extraList is null and the list stays empty, so
    // the grid shows nothing.
    val extraList = arguments?.getStringArrayList("EXTRA_LIST") as? ArrayList<ResponseFilesModel>
    extraList?.run {
      list.addAll(this.asIterable())
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.component_recyclerview, container, false)

    val recycleView: RecyclerView = view.recyclerview
    recycleView.layoutManager = GridLayoutManager(context, 2)
    recycleView.adapter = ResponseMediaAdapter(list)
    recycleView.addItemDecoration(SpaceItemDecoration(40, 10, 40, 20))

    return view
  }

  companion object {
    @JvmStatic
    fun newInstance(list: ArrayList<ResponseFilesModel>) = ResponseMediaFragment().apply {
      this.arguments = Bundle().apply {
        // This key must match the one read in onCreate.
        this.putSerializable("EXTRA_LIST", list)
      }
    }
  }
}
