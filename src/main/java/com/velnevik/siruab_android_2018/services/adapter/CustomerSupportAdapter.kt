/*
 * Displays support cases in a RecyclerView, optionally framed by a header view and a footer view
 * that the caller supplies. Cases are copied into a private list at construction and are replaced
 * through addList, while the status labels come from a string array resource loaded once.
 * getItemViewType maps each position to header, row or footer, onCreateViewHolder reuses the
 * supplied header or footer view or inflates a row layout, and ViewHolder looks up child views
 * according to which of those it wraps. Header and footer must be set before holders are created,
 * because ViewHolder recognises them only by comparing against the stored views at construction.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.AddSupportMenu
import com.velnevik.siruab_android_2018.models.CustomerSupportModels.CustomerSupportAdapterModel
import com.velnevik.siruab_android_2018.models.supportCustomerModels.SupportCustomerContentModel
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * itemClickEvent receives a model whose first argument is true when the header image button was
 * pressed and false when a row was tapped.
 */
class CustomerSupportAdapter(
    val context: Context,
    val items: ArrayList<SupportCustomerContentModel>,
    val itemClickEvent: (CustomerSupportAdapterModel) -> Unit
) :
    RecyclerView.Adapter<CustomerSupportAdapter.ViewHolder>() {
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
        const val TYPE_HEADER = 2
    }

    /**
     * Private copy of the cases, so adding to or removing from the constructor's items afterwards
     * does not change what is shown.
     */
    private val list = ArrayList<SupportCustomerContentModel>()
    /**
     * Labels at indexes 0 to 2 are picked by the three known status strings in onBindViewHolder,
     * so the supportType array needs at least three entries.
     */
    private val typeList = ArrayList<String>()
    private var headerView: View? = null
    private var footerView: View? = null

    init {
        list.addAll(items)
        typeList.addAll(context.resources.getStringArray(R.array.supportType))
    }

    fun setHeaderView(hv: View) {
        headerView = hv
        notifyItemInserted(0)
    }

    fun setFooterView(fv: View) {
        footerView = fv
        // itemCount already includes the new footer here, so this is its last position: with a
        // header and 3 cases the count is 5 and the footer is announced at 4.
        notifyItemInserted(itemCount - 1)
    }

    /**
     * A null argument just empties the list. No change notification is made here, so the view
     * refreshes only after a notify call.
     */
    fun addList(arr: List<SupportCustomerContentModel>?) {
        list.clear()
        arr?.let { list.addAll(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //several different situation to set onCreateViewHolder
        val holder: ViewHolder
        // Both checks must hold, so a header or footer type with no stored view falls through to
        // inflating a normal row.
        if (headerView != null && viewType == TYPE_HEADER) {
            holder = ViewHolder(headerView!!)
        } else {
            if (footerView != null && viewType == TYPE_FOOTER) {
                holder = ViewHolder(footerView!!)
            } else {
                val layoutInflater = LayoutInflater.from(context)
                val itemView = layoutInflater.inflate(
                    R.layout.recyclerview_customer_support_item,
                    parent, false
                )
                holder = ViewHolder(itemView)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        // Each supplied view adds one position, so 3 cases with only a footer give 4.
        return if (headerView == null && footerView == null) {
            list.size
        } else if (headerView != null && footerView != null) {
            list.size + 2
        } else {
            list.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        val contentCount = getContentItemCount()
        // Position 0 is the header when one is set, the content follows and anything after is the
        // footer. With 3 cases and both set: 0 header, 1-3 content, 4 footer.
        val headerCount = if (headerView != null) 1 else 0
        if (position < headerCount) {
            return TYPE_HEADER
        } else if (position < contentCount + headerCount) {
            return TYPE_NORMAL
        }
        return TYPE_FOOTER
    }

    private fun getContentItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CustomerSupportAdapter.ViewHolder, postion: Int) {

        when (getItemViewType(postion)) {
            TYPE_HEADER -> {
                //set button event
                holder.imgButton?.setOnClickListener {
                    itemClickEvent(
                        CustomerSupportAdapterModel(
                            true,
                            "",
                            "",
                            "",
                            0
                        )
                    )
                }
                holder.addButton?.setOnClickListener {
                    val authService = AuthService()
                    // Only a stored token allows opening AddSupportMenu; otherwise a warning
                    // dialog asks the user to log in.
                    if (authService.getToken(context) != null) {
                        val intent = Intent(
                            context,
                            AddSupportMenu::class.java
                        )
                        // GlobalScope with the main dispatcher schedules the activity start on the
                        // main thread, detached from any lifecycle scope.
                        GlobalScope.launch(Dispatchers.Main) { context.startActivity(intent) }
                    } else {
                        //show warning
                        DialogManager.getInstance().showMessageDialogGenerator(
                            context,
                            DialogTitle.Warning, context.getString(R.string.dialog_login_plz)
                        )
                    }
                }
            }
            TYPE_FOOTER -> {

            }
            else -> {
                // Converts the adapter position to a list index by skipping the header, so with a
                // header set, position 1 binds list[0].
                var pos = postion
                if (headerView != null) {
                    pos -= 1
                }
                // Binding is skipped entirely when the index falls outside the list.
                if (pos < list.size) {
                    holder.titleText!!.text = list[pos].serialNumber

                    // The three known statuses show a label from typeList, so "WaitingOrder" shows
                    // typeList[1]. Any other status text is shown as it is.
                    when (list[pos].statusDescription) {
                        "Processing" -> {
                            holder.contentText!!.text = typeList[0]
                        }
                        "WaitingOrder" -> {
                            holder.contentText!!.text = typeList[1]
                        }
                        "ClosingCase" -> {
                            holder.contentText!!.text = typeList[2]
                        }
                        else -> {
                            holder.contentText!!.text = list[pos].statusDescription
                        }
                    }
                    val type = list[pos].type
                    // Any other type shows no type title.
                    if (type == 9001) {
                        holder.typeText?.text = context.getString(R.string.customer_support_progress_title)
                    } else if (type == 9002) {
                        holder.typeText?.text = context.getString(R.string.customer_support_progress_title2)
                    } else {
                        // Clearing the text matters because holders are recycled and would
                        // otherwise keep the title of a previously bound case.
                        holder.typeText?.text = ""
                    }
                    holder.progess!!.progress = list[pos].percentage
                    // The click reports the identifier, serial number, status code as a string and
                    // type of the case at pos, the index fixed when this row was bound.
                    holder.itemView.setOnClickListener {
                        itemClickEvent(
                            CustomerSupportAdapterModel(
                                false,
                                list[pos].identifier, list[pos].serialNumber,
                                list[pos].statusCode.toString(), list[pos].type
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Which fields are filled depends on the wrapped view. Header holders get headerText and the
     * two buttons, row holders get the four row views, and footer holders get none. The rest stay
     * null, which is why header binding uses safe calls while row binding asserts non-null on most
     * row views.
     */
    inner class ViewHolder(itemTv: View) : RecyclerView.ViewHolder(itemTv) {
        var headerText: TextView? = null
        var imgButton: ImageButton? = null
        var addButton: Button? = null
        var titleText: TextView? = null
        var contentText: TextView? = null
        var typeText: TextView? = null
        var progess: ProgressBar? = null

        init {
            if (itemTv == headerView) {
                headerText = itemTv.findViewById(R.id.customer_support_headerText)
                imgButton = itemTv.findViewById(R.id.customer_support_imageButton)
                addButton = itemTv.findViewById(R.id.customer_support_newButton)
            } else if (itemTv != footerView) {
                titleText = itemTv.findViewById(R.id.customer_support_item_title)
                contentText = itemTv.findViewById(R.id.customer_support_item_progress_TextView)
                typeText = itemTv.findViewById(R.id.customer_support_progress_title)
                progess = itemTv.findViewById(R.id.customer_support_progress)
            }
        }
    }
}
