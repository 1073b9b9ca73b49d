/*
 * Lists reason codes as rows and marks the selected ones, which are kept as typeIds in
 * imgVisibility, with red text and a visible check image. The last row's title has otherText
 * appended. A tap passes the row's typeId to itemClick, and the caller decides whether to update
 * the selection through addVisibility. None of the setters notifies the RecyclerView, so changes
 * appear only after the caller notifies it or the rows rebind.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.ReasonCodesModel

import org.jetbrains.anko.textColor

class SupportHandleAdapter(
    val context: Context,
    val items: ArrayList<ReasonCodesModel>,
    val itemClick: (id: Int) -> Unit
) :
    RecyclerView.Adapter<SupportHandleAdapter.ViewHolder>() {

    private var list = ArrayList<ReasonCodesModel>()

    /**
     * Holds typeIds, not positions, so a selection stays on the same code after the list is
     * reordered.
     */
    private var imgVisibility = ArrayList<Int>()

    private var otherText = ""

    init {
        this.list.addAll(items)
    }

    fun addList(item: ArrayList<ReasonCodesModel>?) {
        list.clear()
        item?.let { this.list.addAll(it) }
    }

    /**
     * onlyOne replaces the selection with this id alone; otherwise the id is toggled, e.g. [2, 5]
     * with 5 becomes [2] and with 7 becomes [2, 5, 7].
     */
    fun addVisibility(item: Int, onlyOne: Boolean) {
        if (onlyOne) {
            imgVisibility.clear()
            imgVisibility.add(item)
        } else {
            if (imgVisibility.any { it == item }) {
                imgVisibility.remove(item)
            } else
                imgVisibility.add(item)
        }
    }

    fun addAllVisibility(arr: ArrayList<Int>) {
        imgVisibility.clear()
        imgVisibility.addAll(arr)
    }

    fun setText(str: String) {
        otherText = str
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.component_techical_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the last position gets the suffix, joined by a space, so an empty otherText leaves
        // a trailing space.
        holder.itemText?.text = when (position) {
            list.size - 1 -> {
                "${list[position].title} $otherText"
            }
            else -> {
                list[position].title
            }
        }

        if (imgVisibility.any { it == list[position].typeId }) {
            holder.itemText?.textColor = context.getColor(R.color.f6_red)
            holder.checkImage?.visibility = View.VISIBLE
        } else {
            holder.itemText?.textColor = context.getColor(R.color.sonicSilver)
            holder.checkImage?.visibility = View.GONE
        }

        // Reports the code's typeId rather than the adapter position.
        holder.itemView.setOnClickListener {
            itemClick(list[position].typeId)
        }
    }

    class ViewHolder(itemTv: View) : RecyclerView.ViewHolder(itemTv) {
        var itemText: TextView? = null
        var checkImage: ImageView? = null

        init {
            itemText = itemTv.findViewById(R.id.techical_item)
            checkImage = itemTv.findViewById(R.id.techical_check)
        }
    }
}
