/*
 * Shows machine code strings in a RecyclerView, optionally framed by a header row at position 0
 * and a footer row at the end. The adapter keeps its own copy of the codes, and updateArray
 * replaces that copy wholesale. getItemCount and getItemViewType shift rows by one when a header
 * is set, and onBindViewHolder undoes that shift before reading list. Each click is reported
 * through itemClickEvent as a tag plus an optional code: the footer sends NewItem, the header's
 * scan button ScanItem, and a code row removeItem with its code. Header and footer views should be
 * set before view holders are created, because the ViewHolder constructor picks its fields by
 * comparing against them.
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

class AddMachineCodeAdapter(
        val context: Context,
        val items: ArrayList<String>,
        val itemClickEvent: (String, String?) -> Unit) : RecyclerView.Adapter<AddMachineCodeAdapter.ViewHolder>() {
    private var headerView: View? = null
    private var footerView: View? = null
    /**
     * Own copy of the codes, so later changes to items do not reach it.
     */
    val list: ArrayList<String> = ArrayList()

    init {
        list.addAll(items)
    }

    // updateData
    fun updateArray(item: ArrayList<String>) {
        list.clear()
        list.addAll(item)
        this.notifyDataSetChanged()
    }

    /**
     * Removes only the first equal code and sends no change notification to the RecyclerView.
     */
    fun removeList(data: String) {
        list.remove(data)
    }

    fun setHeaderView(hv: View) {
        headerView = hv
        notifyItemInserted(0)
    }

    fun setFooterView(fv: View) {
        footerView = fv
        // Runs after footerView is set, so itemCount - 1 is already the footer's index, e.g. 4 for
        // 3 codes with a header.
        notifyItemInserted(itemCount - 1)
    }

    override fun onBindViewHolder(holder: ViewHolder, postion: Int) {
        when (getItemViewType(postion)) {
            TYPE_FOOTER -> {
                holder.itemView.setOnClickListener { itemClickEvent("NewItem", null) }
            }
            TYPE_HEADER -> {
                holder.scanButton?.setOnClickListener { itemClickEvent("ScanItem", null) }
            }
            else -> {
                // Shifts the adapter position back past the header: with a header, position 2
                // reads list[1].
                var position = postion
                if (this@AddMachineCodeAdapter.headerView != null) {
                    position--
                }
                holder.machineContent!!.text = list[position]
                // list[position] is read when the click happens, not when the row is bound.
                holder.itemView.setOnClickListener { itemClickEvent("removeItem", list[position]) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Header and footer rows reuse the single supplied View instead of inflating one.
        if (headerView != null && viewType == TYPE_HEADER) {
            return ViewHolder(headerView!!)
        }
        if (footerView != null && viewType == TYPE_FOOTER) {
            return ViewHolder(footerView!!)
        }
        val view = LayoutInflater.from(context).inflate(R.layout.component_add_machine_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Each set header or footer adds one row. Example: 3 codes with both set give 5.
        return if (headerView != null && footerView != null)
            list.size + 2
        else if (headerView == null && footerView == null)
            list.size
        else
            list.size + 1

    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the header when one is set, the codes follow, anything after is the footer.
        // Example: 3 codes with both set give header 0, rows 1-3, footer 4.
        val headerCount = if (headerView != null) 1 else 0
        return if (position < headerCount)
            TYPE_HEADER
        else if (position < getContentItemCount() + headerCount)
            TYPE_NORMAL
        else
            TYPE_FOOTER
    }

    private fun getContentItemCount(): Int {
        return list.size
    }

    inner class ViewHolder : RecyclerView.ViewHolder {
        var machineContent: TextView? = null
        var scanButton: Button? = null
        constructor(itemTv: View) : super(itemTv) {
            when {
                itemTv == headerView -> {
                    scanButton = itemView.findViewById(R.id.add_machine_button)
                }
            itemTv == footerView -> {

                }
                else -> {
                    machineContent = itemView.findViewById(R.id.add_machine_code_content)
                }
            }

        }
    }

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
        const val TYPE_HEADER = 2
    }
}
