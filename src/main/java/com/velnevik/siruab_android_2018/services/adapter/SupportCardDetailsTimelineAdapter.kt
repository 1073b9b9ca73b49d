/*
 * Feeds a RecyclerView with a timeline of status entries, optionally framed by a header view and a
 * footer view supplied from outside. getItemCount and getItemViewType both derive the row layout
 * from whether headerView and footerView are set, so onCreateViewHolder wraps those views directly
 * and inflates a row layout only for content rows. onBindViewHolder shifts the adapter position
 * back past the header to index items. Each content row combines a formatted creation time, a
 * status text built from string arrays, and a principal's name found in guidlist; the first item
 * is highlighted and may forward clicks through itemClickEvent.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextStatusModel
import com.velnevik.siruab_android_2018.models.userGuidModel

import java.text.SimpleDateFormat

import org.jetbrains.anko.textColor

/**
 * items is read by index, guidlist is searched for each row's principal, ResultStr is appended to
 * status 2 text, and itemClickEvent receives true when the highlighted row is clicked.
 */
class SupportCardDetailsTimelineAdapter(val context: Context, val items: List<SupportContextStatusModel>, val guidlist: ArrayList<userGuidModel>?, val ResultStr: String?, val itemClickEvent: (Boolean) -> Unit) : RecyclerView.Adapter<SupportCardDetailsTimelineAdapter.ViewHolder>() {

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
        const val TYPE_HEADER = 2
    }

    private var headerView: View? = null

    fun setHeaderView(hv:View) {
        headerView = hv
        // A header added later shifts every content row down by one, so position 0 is reported as
        // inserted.
        notifyItemInserted(0)
    }

    private var footerView: View? = null

    fun setFooterView(fv:View) {
        footerView = fv
        // footerView is already assigned, so itemCount counts the footer and itemCount-1 is its
        // position; with a header and 3 items the count is 5 and the footer sits at 4.
        notifyItemInserted(itemCount-1)
    }

    /**
     * Indexed directly by statusCode, so the array needs at least statusCode+1 entries for every
     * code that arrives.
     */
    private val timeLineTitle: Array<String> = context.resources.getStringArray(R.array.timeLineTitle)
    /**
     * Parallel to postionName: the index of a positionGuid here selects the name at the same index
     * there.
     */
    private val positionId: Array<String> = arrayOf("4b5e1c17-503b-4a04-a28a-4b69df7d1b0b", "032c5907-f5b5-4eb4-9ebf-b8df70055820", "1bd48e55-c86c-4395-9ae0-478fffa00c91", "45488fc7-7fbe-404b-99f9-f9af5107d0a7")
    private val postionName: Array<String> = context.resources.getStringArray(R.array.postionNameList)

    override fun onCreateViewHolder(
            viewGroup: ViewGroup,viewType:Int): SupportCardDetailsTimelineAdapter.ViewHolder {
        val holder:ViewHolder
        when {
            // Header and footer are single view instances wrapped as they are; holder fields whose
            // ids those views lack are left null by findViewById.
            headerView!=null && viewType==TYPE_HEADER -> holder = ViewHolder(headerView!!)
            footerView!=null && viewType==TYPE_FOOTER -> holder = ViewHolder(footerView!!)
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.recyclerview_details_timeline_items, viewGroup, false)
                holder = ViewHolder(view)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return when {
            // With 3 items, both extra views give 5 rows and exactly one gives 4.
            headerView!=null && footerView!=null -> items.size + 2
            headerView==null && footerView==null -> items.size
            else -> items.size + 1
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, postion: Int) {
        // The header and footer show their views as supplied. With a header, position 1 is
        // items[0].
        if (getItemViewType(postion) != TYPE_NORMAL) return
        val pos = postion - if (headerView != null) 1 else 0
        // The pattern has no zone, so the text is read in the device's default time zone; text
        // that does not match makes parse throw.
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(items[pos].createDate)
        // Date counts years from 1900 and months from zero; for example 2018-03-05T09:07:00
        // becomes "2018/03/05 09:07".
        val time = ((date.year+1900).toString()) + "/" + String.format("%02d",date.month+1) + "/" + String.format("%02d",date.date)+ " " + String.format("%02d",date.hours) + ":" + String.format("%02d",date.minutes)
        // indexOf gives -1 for an unknown guid, which sends codes 1, 2 and 4 to the plain
        // status-only text.
        val positionIndex = positionId.indexOf(items[pos].positionGuid)
        // Code 1 gives "time name title", code 2 "time title: result" (nothing after the colon
        // when ResultStr is null or empty), code 4 "time title name", any other code "time title".
        val content = time +
                if (items[pos].statusCode == 1 && positionIndex >= 0)
                    " " + postionName[positionIndex] + " " + timeLineTitle[items[pos].statusCode]
                else if (items[pos].statusCode == 2 && positionIndex >= 0)
                    " " + timeLineTitle[items[pos].statusCode] + ": " + if (!ResultStr.isNullOrEmpty()) ResultStr else ""
                else if (items[pos].statusCode == 4 && positionIndex >= 0)
                    " " + timeLineTitle[items[pos].statusCode] + " " + postionName[positionIndex]
                else
                    " " + timeLineTitle[items[pos].statusCode]

        // User guids in the list are stored without dashes
        val principalGuid = (items[pos].principalGuid)?.replace("-","")
        // A null principalGuid or no match leaves principalUser null, and the name text is
        // cleared.
        val principalUser = principalGuid?.let { guid -> guidlist?.find { it.userGuid == guid } }
        if(principalUser!=null) {
            // userType 0 gets a fixed organisation suffix; every other type gets the user's
            // company.
            if(principalUser.userType == 0){
                holder.officeNameText?.text = principalUser.displayName + " - Northwind"
            }else{
                holder.officeNameText?.text = principalUser.displayName + " - " + principalUser.company
            }
        } else {
            holder.officeNameText?.text = ""
        }

        holder.timeTextView!!.text = content
        // Only the first item's row is highlighted, and it becomes clickable only for this one
        // status. Other rows get back the plain look, as the holder may be recycled.
        if (pos == 0) {
            holder.timeTextView!!.textColor = context.getColor(R.color.redOrange)
            holder.officeNameText!!.textColor = context.getColor(R.color.redOrange)
            holder.officeText!!.setBackgroundResource(R.color.redOrange)
            if (items[pos].statusDesc == "ProcessingCompletedButCustomerNotClosed") {
                holder.touchText?.visibility = View.VISIBLE
                holder.itemView.setOnClickListener { itemClickEvent(true) }
            }
        } else {
            holder.timeTextView!!.textColor = context.getColor(R.color.value_text)
            holder.officeNameText!!.textColor = context.getColor(R.color.caption_text)
            holder.officeText!!.setBackgroundResource(R.drawable.timeline_dot)
            holder.touchText?.visibility = View.GONE
            holder.itemView.setOnClickListener(null)
        }
        // This tests the raw principalGuid, so a guid that is set but missing from guidlist still
        // shows the marker with an empty name.
        if (items[pos].principalGuid == null) {
            holder.officeText?.visibility = View.INVISIBLE
            holder.officeNameText?.visibility = View.INVISIBLE
        } else {
            holder.officeText?.visibility = View.VISIBLE
            holder.officeNameText?.visibility = View.VISIBLE
        }
    }

    inner class ViewHolder(itemTv: View) : RecyclerView.ViewHolder(itemTv) {
        var timeTextView: TextView? = null
        var officeText: TextView? = null
        var officeNameText: TextView? = null
        var touchText:TextView? = null

        init {
            timeTextView = itemTv.findViewById(R.id.timeTextView)
            officeText = itemTv.findViewById(R.id.officerText)
            officeNameText = itemTv.findViewById(R.id.officerNameText)
            touchText = itemTv.findViewById(R.id.viewSD)
        }
    }

    private fun getContentItemCount(): Int {
        return items.size
    }

    // First position is the header when one is set, then the content items, then the footer
    override fun getItemViewType(position: Int): Int {
        val headerCount = if (headerView != null) 1 else 0
        return when {
            // With a header and 3 items, position 0 is the header, 1–3 are content and 4 is the
            // footer; without a header, 0–2 are content and 3 is the footer.
            position < headerCount -> TYPE_HEADER
            position < getContentItemCount() + headerCount -> TYPE_NORMAL
            else -> TYPE_FOOTER
        }
    }
}
