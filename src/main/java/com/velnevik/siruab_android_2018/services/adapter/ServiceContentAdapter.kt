/*
 * Shows a customer service record as a list: an optional header view filled from the model's
 * top-level fields, one row per soDetail entry, and an optional footer view left as supplied.
 * setHeaderView and setFooterView store views that onCreateViewHolder returns for their view
 * types. getItemCount and getItemViewType add a slot for each stored view around the soDetail
 * rows, and onBindViewHolder shifts the position back by one when a header exists. ViewHolder
 * picks which fields to look up by comparing its view with the stored header and footer, so those
 * views must be set before their holders are created.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.CustomerServiceModels.CustomerDetailModel

/**
 * model is read on every count, type and bind call, so changes to soDetail show only after the
 * adapter is notified.
 */
class ServiceContentAdapter(val context: Context, val model: CustomerDetailModel) :
    RecyclerView.Adapter<ServiceContentAdapter.ViewHolder>() {

    /**
     * Declared inner so init can compare against the adapter's headerView and footerView.
     */
    inner class ViewHolder(itemTv: View) : RecyclerView.ViewHolder(itemTv) {

        /**
         * Header fields, set only in the header holder; onBindViewHolder unwraps them with !! for
         * TYPE_HEADER only.
         */
        var mfgNo: TextView? = null
        var serviceType: TextView? = null
        var applicant: TextView? = null
        var desc: TextView? = null
        var serviceInfo: TextView? = null
        var tecStatus: TextView? = null

        /**
         * Row fields, set for every holder that is neither header nor footer, and unwrapped with
         * !! when a row is bound.
         */
        var sono: TextView? = null
        var sourceNo: TextView? = null
        var qty: TextView? = null
        var outDate: TextView? = null
        var status: TextView? = null

        init {
            // Holder kind is decided by identity with this adapter's header and footer views. The
            // footer holder gets no fields, so all of them stay null.
            if (headerView == itemView) { //頭(表單上方)
                mfgNo = itemTv.findViewById(R.id.service_header_mfgNo_content)
                serviceType = itemTv.findViewById(R.id.service_header_serice_type_content)
                applicant = itemTv.findViewById(R.id.service_header_applicant_content)
                desc = itemTv.findViewById(R.id.service_header_desc_content)
                serviceInfo = itemTv.findViewById(R.id.servicer_header_info_content)
                tecStatus = itemTv.findViewById(R.id.service_header_tecStatus_content)
            }

            if (headerView != itemView && footerView != itemView) { //內容(表單下方)
                sono = itemTv.findViewById(R.id.service_sono_content)
                sourceNo = itemTv.findViewById(R.id.service_sourceNo_content)
                qty = itemTv.findViewById(R.id.service_qty_content)
                outDate = itemTv.findViewById(R.id.service_outDate_content)
                status = itemTv.findViewById(R.id.service_status_content)
            }
        }
    }

    //3種類型的view分別爲正常內容部分、
    // headerView一次只有一個、
    // footerView一次也只有一個
    companion object {
        /**
         * getItemViewType returns these values and onCreateViewHolder receives them back, so each
         * must be distinct.
         */
        val TYPE_NORMAL = 0
        val TYPE_FOOTER = 1
        val TYPE_HEADER = 2
    }

    /**
     * Null means absent; each non-null view adds one slot to getItemCount.
     */
    private var headerView : View? = null
    private var footerView : View? = null

    //設置setHeaderView，並且通知更新
    fun setHeaderView(hv: View) {
        headerView = hv
        // The header takes position 0, so every existing row moves down by one.
        notifyItemInserted(0)
    }

    fun setFooterView(fv: View) {
        footerView = fv
        // footerView is already set, so itemCount includes the footer and itemCount - 1 is its
        // position. For example, 3 rows plus a header give a count of 5 and an insert at 4.
        notifyItemInserted(itemCount - 1)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        //判斷viewType是哪種類型的View
        when {
            // The null check on the same branch makes !! hold, and the same header view object is
            // wrapped each time.
            headerView != null && viewType == TYPE_HEADER -> return ViewHolder(headerView!!)
            footerView != null && viewType == TYPE_FOOTER -> return ViewHolder(footerView!!)
            else -> //正常的內容view
            {
                // The view is inflated with the parent for layout params but not attached, because
                // RecyclerView attaches it itself.
                val view =
                    LayoutInflater.from(context).inflate(R.layout.recyclerview_activity_service_item, viewGroup, false)
                return ViewHolder(view)
            }
        }
    }

    //因爲有2中加添的view,所以需要重新定義數量
    override fun getItemCount(): Int {
        return when {
            // For example, 3 soDetail rows with both extra views give 5 items.
            headerView != null && footerView != null -> model.soDetail.size + 2
            headerView == null && footerView == null -> model.soDetail.size
            else -> model.soDetail.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        val contentItemCount = getContentItemCount()
        val headerCount = if (headerView != null) 1 else 0
        return when {
            // Position 0 is TYPE_HEADER when a header is set and positions past the soDetail rows
            // are TYPE_FOOTER. With 3 rows and both set: 0 header, 1–3 rows, 4 footer.
            position < headerCount -> TYPE_HEADER
            position >= contentItemCount + headerCount -> TYPE_FOOTER
            else -> TYPE_NORMAL
        }
    }

    private fun getContentItemCount() = model.soDetail.size

    override fun onBindViewHolder(holder: ViewHolder, postion: Int) {
        // getItemViewType is recomputed here from the current header, footer and soDetail size.
        if (getItemViewType(postion) == TYPE_HEADER) { //頭部view，填入表單上方的資料
            holder.mfgNo!!.text = model.barcode
            holder.serviceType!!.text = model.customerType
            holder.applicant!!.text = model.custoemrUser
            holder.desc!!.text = model.customerContent
            holder.serviceInfo!!.text = model.customerInfo
            holder.tecStatus!!.text = model.tecStatus

        } else if (getItemViewType(postion) == TYPE_FOOTER) {
            // The footer holder has no fields to fill.
            return
        } else { //內容view
            var i = postion
            if (headerView != null) { //有了頭部view,需要重新計算postion索引
                i = postion - 1
            }
            // This skips a normal position that has no matching soDetail entry instead of indexing
            // past the list.
            if (i < model.soDetail.size) {
                holder.sono!!.text = model.soDetail[i].soNo
                holder.sourceNo!!.text = model.soDetail[i].sourceNo
                holder.qty!!.text = model.soDetail[i].qty
                holder.outDate!!.text = model.soDetail[i].outDate
                holder.status!!.text = model.soDetail[i].status
            }
        }
    }
}
