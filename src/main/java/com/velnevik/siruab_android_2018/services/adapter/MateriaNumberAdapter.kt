/*
 * Shows a list of strings in a RecyclerView with an optional header view and footer view. The
 * strings are held in a private list changed through addItem, updateItem and removeItem, and none
 * of these notifies the RecyclerView, so a notify call must follow for a change to appear.
 * Position 0 is the header when one is set, then one row per string, then the footer. The header
 * button calls itemClick with true and an empty string, and tapping a row's text calls it with
 * false and that text.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.velnevik.siruab_android_2018.R

//itemClick will have two parameter(Boolean, item) Boolean >> true: mean click 'add new item' button else will be modify item
class MateriaNumberAdapter(val context: Context, val itemClick:(Boolean, String)->Unit) : RecyclerView.Adapter<MateriaNumberAdapter.ViewHolder>() {

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
        const val TYPE_HEADER = 2
    }

    private var headerView: View? = null
    private var footerView: View? = null

    private val list = ArrayList<String>()

    fun addItem(item: String){
        list.add(item)
    }

    /**
     * Copies the contents, so later changes to the caller's list are not reflected.
     */
    fun updateItem(items:ArrayList<String>){
        list.clear()
        list.addAll(items)
    }

    fun removeItem(item: String){
        // ArrayList.remove drops only the first equal string, so any duplicates stay in place, and
        // an absent string changes nothing.
        list.remove(item)
    }

    fun setHeaderView(hv: View) {
        headerView = hv
        notifyItemInserted(0)
    }

    fun setFooterView(fv: View) {
        footerView = fv
        // itemCount already counts the footer, so this is its last position: 2 items with no
        // header give a count of 3 and position 2.
        notifyItemInserted(itemCount - 1)
    }

    /**
     * A holder wrapping the header view gets addButton, one wrapping any other non-footer view
     * gets itemText, and a footer holder gets neither. Recognition only works for views set before
     * the holder is built.
     */
    inner class ViewHolder(itemTv: View): RecyclerView.ViewHolder(itemTv) {

        var itemText: TextView? = null
        var addButton: Button? = null
        init {
            if (itemTv == headerView) {
                addButton = itemTv.findViewById(R.id.material_header_button)
            } else if (itemTv != footerView) {
                itemText = itemTv.findViewById(R.id.material_item)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, postion: Int) {
        when(getItemViewType(postion)){
            TYPE_HEADER -> {
                holder.addButton?.setOnClickListener {
                    itemClick(true,"")
                }
            }
            TYPE_FOOTER -> {

            }
            else -> {
                var pos = postion
                if (headerView != null){
                    // With a header set, position 1 maps to list[0].
                    pos -= 1
                }
                holder.itemText?.text = list[pos]
                holder.itemText?.setOnClickListener {
                    // Sends the text shown at click time, which equals list[pos] as it was bound.
                    itemClick(false, holder.itemText?.text.toString())
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //several different situation to set onCreateViewHolder
        return if (headerView != null && viewType == TYPE_HEADER) {
            ViewHolder(headerView!!)
        } else if (footerView != null && viewType == TYPE_FOOTER) {
            ViewHolder(footerView!!)
        } else {
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(R.layout.component_material_item, parent, false)
            ViewHolder(view)
        }
    }

    /**
     * Each supplied view adds one position, so 2 items with both views give 4.
     */
    override fun getItemCount(): Int {
        return if (headerView == null && footerView == null) {
            list.size
        } else if (headerView != null && footerView != null){
            list.size + 2
        } else {
            list.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        val contentCount = getContentItemCount()
        // Position 0 is the header when one is set, the items follow and the rest is the footer.
        val headerCount = if (headerView != null) 1 else 0
        if (position < headerCount) {
            return TYPE_HEADER
        } else if (position < contentCount + headerCount) {
            return TYPE_NORMAL
        }
        return TYPE_FOOTER
    }

    private fun getContentItemCount():Int{
        return list.size
    }

}
