/*
 * Shows a grid of photo thumbnails in a RecyclerView, with a header row first and a footer row
 * last that acts as an add-photo button. The adapter works on its own copy of the path strings,
 * and updateList and removeList edit that copy and then redraw everything. getItemViewType maps
 * position 0 to the header, the next list.size positions to thumbnails and the rest to the footer,
 * so onBindViewHolder reads list[position - 1]. Taps on the footer and on a thumbnail both go to
 * itemClickEvent with "photo". A thumbnail tap also passes the tapped path, and a footer tap
 * passes null.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.services.shared.ToolLibrary

class AddPhotoListAdapter(
        val context: Context,
        val displayMetrics: DisplayMetrics,
        val items: ArrayList<String>,
        val itemClickEvent: (String, String?) -> Unit
) :
        RecyclerView.Adapter<AddPhotoListAdapter.ViewHolder>() {

    /**
     * A separate ArrayList is filled from items in init, so later edits to items do not change
     * what is shown, and updateList and removeList never touch items.
     */
    val list: ArrayList<String>
    private var headerView: View? = null
    private var footerView: View? = null

    init {
        list = ArrayList()
        list.addAll(items)
    }

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
        const val TYPE_HEADER = 2
    }

    /**
     * The holder picks its role by comparing the passed view with the stored header and footer
     * views. Header and footer holders must therefore be built from those exact View objects, as
     * onCreateViewHolder does. Header and footer both look up add_media_title but keep it in
     * different fields.
     */
    inner class ViewHolder(itemTv: View) : RecyclerView.ViewHolder(itemTv) {
        var imgView: ImageView? = null
        var title: TextView? = null
        var footerTitle: TextView? = null

        init {
            if (itemTv == headerView) {
                title = itemTv.findViewById(R.id.add_media_title)
            } else if (itemTv == footerView) {
                footerTitle = itemTv.findViewById(R.id.add_media_title)
            } else {
                imgView = itemTv.findViewById(R.id.details_media_imageview)
            }
        }
    }

    fun setHeaderView(hv: View) {
        headerView = hv
        notifyItemInserted(0)
    }

    fun setFooterView(fv: View) {
        footerView = fv
        // itemCount is read after footerView is set, so it already counts the footer and itemCount
        // - 1 is the footer's position.
        notifyItemInserted(itemCount - 1)
    }

    fun updateList(arr: ArrayList<String>) {
        list.clear()
        list.addAll(arr)
        notifyDataSetChanged()
    }

    fun removeList(data: String) {
        // remove drops only the first equal path. If nothing matches, list stays the same but the
        // whole list is still redrawn.
        list.remove(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_HEADER) {
            holder.title?.text = context.getString(R.string.add_media_photo_title)
        } else if (getItemViewType(position) == TYPE_FOOTER) {
            holder.footerTitle?.text = context.getString(R.string.add_media_photo_button_context)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    itemClickEvent("photo", null)
                }
            })
        } else {
            // Thumbnails start at position 1. With photos [a, b, c], position 1 loads a and
            // position 3 loads c.
            Glide.with(context).load(list[position - 1])
                    .into(holder.imgView!!)

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // position is captured when the row is bound, and list[position - 1] is looked
                    // up only when the tap happens.
                    itemClickEvent("photo", list[position - 1])
                }
            })

        }
    }

    /**
     * viewType holds the view type from getItemViewType, not an adapter position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (headerView != null && viewType == TYPE_HEADER) {
            // header
            return ViewHolder(headerView!!)
        }
        if (footerView != null && viewType == TYPE_FOOTER) {
            // footer
            return ViewHolder(footerView!!)
        } else {
            // normal
            val v = LayoutInflater.from(context)
                    .inflate(R.layout.recyclerview_details_media_item, parent, false)

            val tool = ToolLibrary()
            tool.equalItem(v, displayMetrics)
            return ViewHolder(v)
        }
    }

    override fun getItemCount(): Int {
        // With both header and footer and 3 photos this gives 5 rows: the header, 3 thumbnails and
        // the footer.
        return if (headerView != null && footerView != null)
            list.size + 2
        else if (headerView == null && footerView == null)
            list.size
        else
            list.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        val contentItemCount = getContentItemCount()
        // Position 0 is reported as the header whether or not headerView is set. With 3 photos,
        // positions 1 to 3 are thumbnails and 4 and above are the footer.
        if (position < 1) {
            return TYPE_HEADER
        } else if (position < contentItemCount + 1) {
            return TYPE_NORMAL
        } else {
            return TYPE_FOOTER
        }
    }

    private fun getContentItemCount(): Int {
        return list.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            // header spans the whole row; footer only while there are no photos
            manager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (getItemViewType(position)) {
                        TYPE_HEADER -> manager.spanCount
                        // With spanCount 3 and an empty list, the footer gets span 3. Once any
                        // photo exists it gets 1 and sits in the grid as one cell.
                        TYPE_FOOTER -> if (list.size <= 0) manager.spanCount else 1
                        else -> 1
                    }
                }
            })
        }

    }

}
