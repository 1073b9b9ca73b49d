/*
 * Shows a grid of video entries that Glide loads from the strings in an internal copy of items,
 * framed by an optional header view and footer view. Position 0 is the header, positions 1 through
 * list.size map to list[position - 1], and the slot after them is the footer. The footer acts as
 * an add button and is hidden once the list has entries. The header and footer setters and the
 * list mutators notify RecyclerView, so the count and the types are recomputed.
 * onAttachedToRecyclerView installs a span lookup so the header, and the footer when the list is
 * empty, fill a whole grid row. Taps report "video" with the entry's string, or null for the
 * footer.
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

class AddVideoListAdapter(val context: Context, val displayMetrics: DisplayMetrics, val items: ArrayList<String>, val itemClickEvent: ((String, String?) -> Unit)) : RecyclerView.Adapter<AddVideoListAdapter.ViewHolder>() {
    /**
     * Working copy the adapter displays, filled from items once at construction; later changes go
     * through updateList and removeList.
     */
    val list = ArrayList<String>()
    companion object{
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
        const val TYPE_HEADER = 2
    }

    private var headerView : View? = null
    private var footerView : View? = null

    init {
        list.addAll(items)
    }

    /**
     * Notifies an insert at 0 because the header takes the first slot and shifts every entry down
     * by one.
     */
    public fun setHeaderView(hv: View){
        headerView = hv
        notifyItemInserted(0)
    }

    /**
     * itemCount already includes the new footer here, so itemCount - 1 is its slot; for example, 3
     * entries plus a header gives 5, so the insert is at 4.
     */
    public fun setFooterView(fv: View){
        footerView = fv
        notifyItemInserted(itemCount -1)
    }

    public fun updateList(arr: ArrayList<String>){
        list.clear()
        list.addAll(arr)
        notifyDataSetChanged()
    }

    public fun removeList(data: String){
        // Removes only the first equal string; a string that is absent leaves the list unchanged,
        // but the full refresh still runs.
        list.remove(data)
        notifyDataSetChanged()
    }

    /**
     * Works out which view it wraps by comparing it against the header and footer views, so only
     * the matching field is filled and the others stay null.
     */
    inner class ViewHolder(itemTv: View): RecyclerView.ViewHolder(itemTv){
        var imgView : ImageView? = null
        var title: TextView? = null
        var footerTitle: TextView? = null

        init {
            when(itemTv){
                headerView -> {
                    title = itemTv.findViewById(R.id.add_media_title)
                }
                footerView -> {
                    footerTitle = itemTv.findViewById(R.id.add_media_title)
                }else -> {
                    imgView = itemTv.findViewById(R.id.details_media_imageview)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, postion: Int) {
        when(getItemViewType(postion)){
            TYPE_FOOTER -> {
                holder.footerTitle?.text = context.getString(R.string.add_media_video_button_context)
                holder.itemView.setOnClickListener {
                    itemClickEvent.invoke("video",null)
                }

                // Hidden with GONE whenever entries exist, so the footer shows only as the add
                // button for an empty list.
                if(list.size > 0){
                    holder.itemView.visibility = View.GONE
                }else{
                    holder.itemView.visibility = View.VISIBLE
                }
            }
            TYPE_HEADER -> {
                holder.title?.text = context.getString(R.string.add_media_video_title)
            }
            else -> {
                // the first adapter position is taken by the header
                Glide.with(context).load(list[postion-1]).into(holder.imgView!!)
                // The position is captured at bind time, and the string list[postion - 1] is read
                // when the tap happens.
                holder.itemView.setOnClickListener {
                    itemClickEvent.invoke("video",list[postion-1])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var item : ViewHolder
        if (headerView!=null&&viewType== TYPE_HEADER){
            item = ViewHolder(headerView!!)
        }else if (footerView!=null&&viewType== TYPE_FOOTER){
            item = ViewHolder(footerView!!)
        }else{
            var convertView = LayoutInflater.from(context).inflate(R.layout.recyclerview_details_media_item, parent, false)
            val toolLibrary = ToolLibrary()
            toolLibrary.equalItem(convertView,displayMetrics)

            item = ViewHolder(convertView)
        }

        return item
    }

    /**
     * With 2 entries: position 0 is the header, 1 and 2 are normal, and 3 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position < 1 -> TYPE_HEADER
            position < getContentItemCount() + 1 -> TYPE_NORMAL
            else -> TYPE_FOOTER
        }
    }

    /**
     * Adds one slot for each non-null header or footer on top of the entries in list.
     */
    override fun getItemCount(): Int {
        return if ((headerView != null) && (footerView != null)) {
            list.size + 2
        } else if ((headerView != null) || (footerView != null)) {
            list.size + 1
        } else {
            list.size
        }
    }

    private fun getContentItemCount(): Int {
        return list.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager

        // Only a GridLayoutManager gets the span lookup; other layout managers keep their default
        // sizing.
        if (layoutManager != null && layoutManager is GridLayoutManager) {
            layoutManager.let { manager ->
                // header and empty-list footer span the full row
                manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
                    override fun getSpanSize(postion: Int): Int {
                        return when(getItemViewType(postion)){
                            TYPE_FOOTER -> {
                                // Once entries exist, the hidden footer takes a single span; with
                                // an empty list it spans the whole row, like the header.
                                if(list.size > 0){
                                    1
                                }else{
                                    manager.spanCount
                                }
                            }
                            TYPE_HEADER -> manager.spanCount
                            else -> 1
                        }
                    }
                }
            }
        }
    }
}
