/*
 * Binds a list of strings into rows, each showing the string beside a fixed text icon loaded by
 * Glide, and reports the tapped string through itemClickEvent. getItemViewType turns a position
 * into a type code, and onCreateViewHolder uses that code to pick the view for the row.
 * getItemCount adds one slot for each header or footer view that is non-null. onBindViewHolder
 * then fills the row from the string at that position.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.content.Context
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

class AddSupportMenuAdapter(val context: Context, val displayMetrics: DisplayMetrics, val items: ArrayList<String>, val itemClickEvent: ((String) -> Unit)) : RecyclerView.Adapter<AddSupportMenuAdapter.ViewHolder>() {

    /**
     * Type codes returned by getItemViewType and compared in onCreateViewHolder. The footer and
     * header codes can only be reassigned from inside this class.
     */
    companion object{
        val TYPE_NORMAL = 0
        var TYPE_FOOTER = 1
            private set
        var TYPE_HEADER = 2
            private set
    }

    private var headerView : View? = null
    private var footerView : View? = null

    /**
     * Reads items directly at the adapter position, with no offset for a header row.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, postion: Int) {
        viewHolder.fileTextView!!.setText(items[postion])

        Glide.with(context).load(R.drawable.ic_text).into(viewHolder.fileImage!!)

        // The lambda captures the position at bind time and reads items at that index when the row
        // is tapped.
        viewHolder.itemView.setOnClickListener {
            itemClickEvent.invoke(items[postion])
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        var item : ViewHolder

        // A header or footer view is used as the row only when it is set and the type matches;
        // otherwise a fresh row layout is inflated.
        if (headerView!=null&&viewType== TYPE_HEADER){
            item = ViewHolder(headerView!!)
        }else if (footerView!=null&&viewType== TYPE_FOOTER){
            item = ViewHolder(footerView!!)
        }else{
            // Passing the parent with attach set to false gives the view its layout params without
            // adding it; RecyclerView adds it itself.
            var convertView = LayoutInflater.from(context).inflate(R.layout.recyclerview_file_item, viewGroup, false)
            val toolLibrary = ToolLibrary()
            toolLibrary.equalItem(convertView,displayMetrics)
            item = ViewHolder(convertView)
        }

        return item
    }

    override fun getItemCount(): Int {
        // Counts one extra slot for each non-null header or footer; for example, 5 items with both
        // set gives 7.
        return if ((headerView != null) && (footerView != null)) {
            items.size + 2
        } else if ((headerView != null) || (footerView != null)) {
            items.size + 1
        } else {
            items.size
        }
    }

    /**
     * Position 0 maps to the header type, positions 1 through items.size to normal, and anything
     * after to the footer; with 3 items, position 4 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        val contentItemCount = getContentItemCount()

        if (position < 1) {
            return TYPE_HEADER
        } else {
            if (position >= contentItemCount + 1) {
                return TYPE_FOOTER
            } else {
                return TYPE_NORMAL
            }
        }
    }

    private fun getContentItemCount(): Int {
        return items.size
    }

    /**
     * Looks up the name text view and the icon by id; on a view without those ids, findViewById
     * yields null.
     */
    inner class ViewHolder(itemsTv: View): RecyclerView.ViewHolder(itemsTv){
        var fileTextView : TextView? = null
        var fileImage : ImageView? = null

        init {
            fileTextView = itemsTv.findViewById<TextView>(R.id.file_textview)
            fileImage = itemsTv.findViewById<ImageView>(R.id.file_image)
        }
    }
}
