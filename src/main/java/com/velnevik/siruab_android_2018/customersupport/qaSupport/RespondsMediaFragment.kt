package com.velnevik.siruab_android_2018.customersupport.qaSupport

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.SupportQAViewModel
import com.velnevik.siruab_android_2018.services.adapter.AddMediaAdapter

import net.alhazmy13.mediapicker.MediaPickerActivity

/**
 * The photos and videos sent with the answer. The add tiles start the pickers from the activity,
 * whose onActivityResult puts the picked paths into the view model; a tapped thumbnail is removed.
 */
class RespondsMediaFragment : Fragment() {

    private var viewModel: SupportQAViewModel? = null
    private var myAdapter: AddMediaAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(SupportQAViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        myAdapter = AddMediaAdapter(context!!, resources.displayMetrics) { type, item ->
            if (item == null) {
                activity?.let {
                    // The pickers answer the activity with request codes 42141 (photos) and
                    // 53213 (videos).
                    MediaPickerActivity.start(it, type != "photo")
                }
            } else {
                if (type == "photo") {
                    viewModel?.removePhoto(item)
                    myAdapter?.removePhoto(item)
                } else {
                    viewModel?.removeVideo(item)
                    myAdapter?.removeVideo(item)
                }
            }
        }
        mRecyclerView.adapter = myAdapter
        return view
    }

    override fun onResume() {
        super.onResume()
        // The picked paths arrive in the view model while this page is paused.
        viewModel?.let {
            myAdapter?.addPhotoList(it.getPhotoList())
            myAdapter?.addVideoList(it.getVideoList())
        }
    }
}
