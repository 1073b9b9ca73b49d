/*
 * Lays out a two-row RecyclerView whose row 0 holds a photo grid and row 1 a video grid, each a
 * nested two-column RecyclerView. Because getItemViewType returns the position, onCreateViewHolder
 * and onBindViewHolder both branch on the row index. Binding a row creates a new
 * AddPhotoListAdapter or AddVideoListAdapter, gives it inflated header and footer views, and
 * attaches it, and clicks from either child are forwarded unchanged to itemClickEvent. Media added
 * or removed through this adapter goes to the child adapter once it exists, while additions made
 * before then wait in a buffer list.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.services.shared.SpaceItemDecoration

class AddMediaAdapter(
        val context: Context,
        val displayMetrics: DisplayMetrics,
        val itemClickEvent: ((String, String?) -> Unit)) : RecyclerView.Adapter<AddMediaAdapter.ViewHolder>() {
    /**
     * Null until their row is first bound; each bind replaces them with a new instance.
     */
    private var photoAdapter: AddPhotoListAdapter? = null
    private var videoAdapter: AddVideoListAdapter? = null
    /**
     * Last inflated row views, kept so the ViewHolder constructor can tell which nested
     * RecyclerView id to look up.
     */
    private var photoView: View? = null
    private var videoView: View? = null
    /**
     * Buffers for media added before the matching row is bound; they seed the first child adapter.
     */
    private val photoShowList: ArrayList<String> = ArrayList()
    private val videoShowList: ArrayList<String> = ArrayList()
    /**
     * Before row 0 is bound, photos are buffered and become the child adapter's initial data.
     * After that they go straight to the child adapter, whose list a rebound row starts from.
     */
    fun addPhotoList(list: ArrayList<String>) {
        if (photoAdapter != null) {
            photoAdapter?.updateList(list)
        } else {
            photoShowList.addAll(list)
        }
    }

    /**
     * Same buffering rule as addPhotoList, for the video row.
     */
    fun addVideoList(list: ArrayList<String>) {
        if (videoAdapter != null) {
            videoAdapter?.updateList(list)
        } else {
            videoShowList.addAll(list)
        }
    }

    /**
     * Does nothing before the photo row is bound, so a buffered photo is not removed by this call.
     */
    fun removePhoto(data: String) {
        if (photoAdapter != null) {
            photoAdapter?.removeList(data)
        }
    }

    fun removeVideo(data: String) {
        if (videoAdapter != null) {
            videoAdapter?.removeList(data)
        }
    }

    /**
     * postion is matched against the constants: 0 (TYPE_NORMAL) is the photo row and 1
     * (TYPE_FOOTER) the video row.
     */
    override fun onBindViewHolder(holder: ViewHolder, postion: Int) {
        when (postion) {
            TYPE_NORMAL -> {
                val manager = GridLayoutManager(context, 2)
                holder.recyclerView?.setLayoutManager(manager)

                // A rebind starts from the previous child's list, so earlier updates carry over;
                // the lambda forwards each child click as is.
                photoAdapter = AddPhotoListAdapter(context, displayMetrics, photoAdapter?.list ?: photoShowList) { type, item -> itemClickEvent(type, item) }

                val headerView = LayoutInflater.from(context).inflate(R.layout.fragment_add_media_header, holder.recyclerView, false)
                photoAdapter?.setHeaderView(headerView)
                val footerView = LayoutInflater.from(context).inflate(R.layout.component_add_media_item, holder.recyclerView, false)
                photoAdapter?.setFooterView(footerView)

                holder.recyclerView?.setAdapter(photoAdapter)
                // A rebound row keeps the spacing it already has.
                if (holder.recyclerView?.itemDecorationCount == 0) holder.recyclerView?.addItemDecoration(SpaceItemDecoration(20 * 2, 20, 40, 20 * 2))
            }
            TYPE_FOOTER -> {
                val manager = GridLayoutManager(context, 2)
                holder.recyclerView?.setLayoutManager(manager)

                // Mirrors the photo branch for videos, seeding from the old child's list or else
                // videoShowList.
                videoAdapter = AddVideoListAdapter(context, displayMetrics, videoAdapter?.list ?: videoShowList) { type, item -> itemClickEvent(type, item) }

                val headerView = LayoutInflater.from(context).inflate(R.layout.fragment_add_media_header, holder.recyclerView, false)
                videoAdapter?.setHeaderView(headerView)
                val footerView = LayoutInflater.from(context).inflate(R.layout.component_add_media_item, holder.recyclerView, false)
                videoAdapter?.setFooterView(footerView)

                holder.recyclerView?.setAdapter(videoAdapter)
                if (holder.recyclerView?.itemDecorationCount == 0) holder.recyclerView?.addItemDecoration(SpaceItemDecoration(20 * 2, 20, 40, 20 * 2))
            }
            else -> {
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        when (viewType) {
            TYPE_NORMAL -> {
                // viewType equals the position, so 0 inflates the photo layout and any other value
                // the video layout.
                val view = LayoutInflater.from(context).inflate(R.layout.fragment_add_phtolist, parent, false)
                photoView = view
                return ViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.fragment_add_video, parent, false)
                videoView = view
                return ViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return 2
    }

    // Each row is its own view type, so onCreateViewHolder receives the row position.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder : RecyclerView.ViewHolder {
        var recyclerView: RecyclerView? = null

        /**
         * Finds the nested RecyclerView by comparing itemTv with the view just recorded in
         * onCreateViewHolder.
         */
        constructor(itemTv: View) : super(itemTv) {
            when {
                itemTv == photoView -> recyclerView = itemView.findViewById(R.id.add_phtolist_recyclerview)
                itemTv == videoView -> recyclerView = itemView.findViewById(R.id.add_videolist_recyclerview)
            }

        }
    }

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
        const val TYPE_HEADER = 2
    }
}
