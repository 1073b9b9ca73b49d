/*
 * Shows a product's videos as a one-column list and opens a video's link in an outside app when
 * one of its buttons is tapped. Callers build the fragment through newInstance, which stores the
 * list in the fragment arguments. onCreate reads the list back, and onCreateView passes it through
 * videoList to ProductVideoAdapter and wires up the child-click handler.
 */
package com.velnevik.siruab_android_2018.productinfo.containers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.productModels.ProductVideoModel
import com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Product.ProductVideoAdapter
import com.velnevik.siruab_android_2018.services.shared.SpaceItemDecoration
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

class ProductVideoFragment: Fragment() {
    private var productVideo: ArrayList<ProductVideoModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast gives null when the argument is missing or is not an ArrayList; element
        // types are not checked, because generics are erased at runtime.
        this.productVideo = arguments?.getSerializable("EXTRA_ProductVideo") as? ArrayList<ProductVideoModel>
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)

        recyclerView.layoutManager = GridLayoutManager(context, 1)

        // videoList falls back to an empty list, so the adapter never receives null.
        val myAdapter = ProductVideoAdapter(videoList)

        //Item Click
        myAdapter.setOnItemChildClickListener(object: BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
            ) {
                // The tapped button's id picks the link: the YouTube button uses videoHref and the
                // Youku button uses youkuHref. A missing model or link leaves an empty string.
                val video = adapter.getItem(position) as? ProductVideoModel
                var url = ""
                when(view.id) {
                    R.id.video_youtube_button -> {
                        url = video?.videoHref ?: ""
                    }
                    R.id.video_youku_button -> {
                        url = video?.youkuHref ?: ""
                    }
                }

                // startActivity throws if no installed app can handle the URI; the catch shows a
                // warning dialog instead of letting the app crash.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)

                } catch (e: Exception) {
                    DialogManager.getInstance().showMessageDialogGenerator(context!!, DialogTitle.Warning, getString(R.string.error_url))
                }
            }
        })

        recyclerView.addItemDecoration(SpaceItemDecoration(20, 40, 20, 40))

        recyclerView.adapter = myAdapter

      return view
    }

    /**
     * Computed again on every access rather than cached.
     */
    private val videoList: ArrayList<ProductVideoModel>
        get() = this.productVideo ?: arrayListOf()

    companion object {
        @JvmStatic
        fun newInstance(productVideo: ArrayList<ProductVideoModel>?) : ProductVideoFragment {
            val args = Bundle()
            args.putSerializable("EXTRA_ProductVideo", productVideo)
            val fragment = ProductVideoFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
