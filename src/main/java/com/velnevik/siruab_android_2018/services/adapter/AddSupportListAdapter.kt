/*
 * Lists support cards in a RecyclerView, optionally framed by a supplied header view and footer
 * view. The cards come from two sources that are each replaced whole: addItem fills list with
 * machine entries, and addReqItem fills req with request or recommendation entries. Rows run
 * header, then every list card, then every req card, then footer. getItemCount, getItemViewType
 * and the pos offset in onBindViewHolder all rely on that order. A list card shows its barcodes
 * and the matching problem titles from issuesList, and a req card hides the machine lines and
 * shows its contextDescription.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.ReqOrRecommendModel
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.SupportContextDatasModel
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemModel

class AddSupportListAdapter(
            val context: Context,
            val issuesList: ArrayList<ProblemModel>?
    ) :
            RecyclerView.Adapter<AddSupportListAdapter.ViewHolder>() {

    private val list: ArrayList<SupportContextDatasModel>
    private val req: ArrayList<ReqOrRecommendModel>
    private var headerView: View? = null
    private var footerView: View? = null

    init {
        list = ArrayList()
        req = ArrayList()
    }

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
        const val TYPE_HEADER = 2
    }

    inner class ViewHolder(itemTv: View) : RecyclerView.ViewHolder(itemTv) {
        var macnum: TextView? = null
        var mamodel: TextView? = null
        var problems: TextView? = null
        var machTitle: TextView? = null
        var problemTitle: TextView? = null

        /**
         * Header and footer holders are recognised by identity against the stored views and get no
         * child lookups, so their fields stay null. onBindViewHolder returns before touching them.
         */
        init {
            if (headerView != itemTv && footerView != itemTv) {
                macnum = itemTv.findViewById(R.id.supportcard_macnum_content)
                mamodel = itemTv.findViewById(R.id.supportcard_macmodel_context)
                problems = itemTv.findViewById(R.id.supportcard_problem_exterior)
                machTitle = itemTv.findViewById(R.id.supportcard_macnum)
                problemTitle = itemTv.findViewById(R.id.supportcard_problem)
            }
        }
    }

    fun setHeaderView(hv: View) {
        headerView = hv
        notifyItemInserted(0)
    }

    fun setFooterView(fv: View) {
        footerView = fv
        // itemCount already includes the new footer here, so itemCount - 1 is the last row.
        notifyItemInserted(itemCount - 1)
    }

    fun addItem(list: ArrayList<SupportContextDatasModel>) {
        // Only the machine cards are replaced and req is left as it is. Both addItem and
        // addReqItem redraw the whole list.
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addReqItem(data: ArrayList<ReqOrRecommendModel>){
        this.req.clear()
        this.req.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The header and footer show their views as supplied. With a header, position 1 is the
        // first card.
        if (getItemViewType(position) != TYPE_NORMAL) return
        // pos is the card index across list followed by req. With a header, position 3 is card 2.
        val pos = position - if (headerView != null) 1 else 0
        if (pos < list.size) {
            var barCode = ""
            // Barcodes are joined with commas and no spaces, so entries X and Y give "X,Y". An
            // empty barCode leaves the text empty.
            for (code in list[pos].barCode) {
                if (barCode.length > 0) {
                    barCode += ","
                }
                barCode += code
            }
            holder.mamodel!!.text = barCode

            var problem = ""
            // When issuesList is null, the problems text is not assigned for this card.
            issuesList?.let {
                for (model in issuesList) {
                    // indexOf >= 0 tests whether this problem's typeId appears in the card's
                    // problemType. Matching titles are joined in issuesList order.
                    if (list[pos].problemType.indexOf(model.mainProblem.typeId) >= 0) {
                        if (problem.length > 0) {
                            problem += ","
                        }
                        problem += model.mainProblem.title
                    }
                }
                holder.problems!!.text = problem
            }

        } else {
            holder.machTitle?.visibility = View.GONE
            holder.mamodel?.visibility = View.GONE
            holder.problemTitle?.text = context.getString(R.string.addSupportMenu2)
            // Rows past list.size come from req, offset by list.size. With 2 list entries,
            // card 2 shows req[0].
            holder.problems?.text = req[pos - list.size].contextDescription
        }
        // This runs for both list and req cards, so the macnum line is hidden on every card.
        holder.macnum!!.visibility = View.GONE
    }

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
                    .inflate(R.layout.recyclerview_support_card_item, parent, false)
            return ViewHolder(v)
        }
    }

    override fun getItemCount(): Int {
        // Each set header or footer adds one row to list.size + req.size.
        return if (headerView != null && footerView != null)
            // With a header, a footer, 2 list entries and 1 req entry this gives 5 rows: the
            // header, 3 cards and the footer.
            list.size + 2 + req.size
        else if (headerView == null && footerView == null)
            list.size + req.size
        else
            list.size + 1 + req.size
    }

    /**
     * Position 0 is the header when one is set, the list.size + req.size cards follow, and anything
     * after is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        val contentItemCount = getContentItemCount()
        // Without a header, headerCount is 0, so position 0 is already a card. With a header, 2
        // list entries and 1 req entry, positions 1 to 3 are cards and 4 is the footer.
        val headerCount = if (headerView != null) 1 else 0
        if (position < headerCount) {
            return TYPE_HEADER
        } else if (position < contentItemCount + headerCount) {
            return TYPE_NORMAL
        } else {
            return TYPE_FOOTER
        }
    }

    private fun getContentItemCount(): Int {
        // The card count covers both sources, matching the split in onBindViewHolder where indexes
        // below list.size read list and the rest read req.
        return list.size + req.size
    }

}
