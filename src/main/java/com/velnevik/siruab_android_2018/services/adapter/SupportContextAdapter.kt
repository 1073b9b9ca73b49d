/*
 * Feeds a RecyclerView with support cards built from two lists: support contexts come first, then
 * request items, with an optional header view before them and an optional footer view after.
 * getItemCount and getItemViewType turn an adapter position into a header, card or footer type.
 * onCreateViewHolder returns the supplied header or footer view, or inflates a card.
 * onBindViewHolder moves the position past the header and picks which list to read. addList and
 * addReqList each empty both lists before filling one, so loading contexts drops the requests and
 * the reverse. A card click reports the picked model to itemClickEvent, with null for the other
 * kind.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.content.Context
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.ReqOrRecReceiveModel
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextContentModel
import com.velnevik.siruab_android_2018.models.userinfoModel
import com.velnevik.siruab_android_2018.services.business.AuthService

class SupportContextAdapter(
    val context: Context,
    val items: ArrayList<SupportContextContentModel>,
    val reqItems: ArrayList<ReqOrRecReceiveModel>,
    val showType: Boolean,
    val itemClickEvent: (SupportContextContentModel?, ReqOrRecReceiveModel?) -> Unit
) : RecyclerView.Adapter<SupportContextAdapter.ViewHolder>() {

    /**
     * Each of these substrings is removed from contextBarCode before it is shown, so a code stored
     * as ["AB12"] displays as AB12.
     */
    private val replaceKeyWord = arrayOf("[", "]", "\"")

    /**
     * Working copies that the adapter reads from, filled from items and reqItems at construction;
     * the constructor lists are never read again.
     */
    private var list = ArrayList<SupportContextContentModel>()
    private var reList = ArrayList<ReqOrRecReceiveModel>()

    /**
     * Fills only the contexts, so any request cards vanish; reList is cleared too.
     */
    fun addList(addItem: ArrayList<SupportContextContentModel>) {
        reList.clear()
        list.clear()
        this.list.addAll(addItem)
        this.notifyDataSetChanged()
    }

    fun addReqList(item: ArrayList<ReqOrRecReceiveModel>) {
        reList.clear()
        list.clear()
        this.reList.addAll(item)
        this.notifyDataSetChanged()
    }

    /**
     * Status strings compared with statusDescription while binding; only entries 1 and 3 produce a
     * visible label, while 0 and 2 leave it hidden.
     */
    private val typeCodeName = arrayListOf(
        "Processing",
        "TransferringOrder",
        "ProcessingCompletedButCustomerNotClosed",
        "ClosingCase"
    )

    /**
     * list and reList are declared above this block, so they already exist when it runs.
     */
    init {
        this.list.addAll(items)
        this.reList.addAll(reqItems)
    }

    private var headerView: View? = null
    private var footerView: View? = null

    /**
     * View types passed from getItemViewType to onCreateViewHolder and checked again in
     * onBindViewHolder.
     */
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
        const val TYPE_HEADER = 2
    }

    /**
     * Inner so it can compare against headerView and footerView; holders wrapping those views keep
     * every field null, which is why binding returns early for them.
     */
    inner class ViewHolder(itemTv: View) : RecyclerView.ViewHolder(itemTv) {
        var macnum: TextView? = null
        var mamodel: TextView? = null
        var problems: TextView? = null
        var typeContent: TextView? = null
        var machTitle: TextView? = null
        var problemTitle: TextView? = null

        /**
         * Company names row, shown and filled only on context cards for userType 0 and hidden on
         * request cards.
         */
        var userLayout: ConstraintLayout? = null
        var userContext: TextView? = null
        var agentContent: TextView? = null

        init {
            when {
                headerView == itemTv -> {
                }
                footerView == itemTv -> {
                }
                else -> {
                    macnum = itemTv.findViewById(R.id.supportcard_macnum_content)
                    mamodel = itemTv.findViewById(R.id.supportcard_macmodel_context)
                    problems = itemTv.findViewById(R.id.supportcard_problem_exterior)
                    typeContent = itemTv.findViewById(R.id.supportcard_type_content)
                    //request
                    machTitle = itemTv.findViewById(R.id.supportcard_macnum)
                    problemTitle = itemTv.findViewById(R.id.supportcard_problem)

                    userLayout = itemTv.findViewById(R.id.userLayout)
                    userContext = itemTv.findViewById(R.id.userContent)
                    agentContent = itemTv.findViewById(R.id.agentContent)
                }
            }
        }
    }

    fun setHeaderView(hv: View) {
        this.headerView = hv
        // The view must be assigned first so that itemCount and the view types already count the
        // header.
        notifyItemInserted(0)
    }

    fun setFooterView(fv: View) {
        this.footerView = fv
        // footerView is set before itemCount is read, so itemCount - 1 is the footer's own
        // position.
        notifyItemInserted(itemCount - 1)
    }

    // Support contexts are shown first, followed by the request items
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The header and footer show their views as supplied. With a header, position 1 is the
        // first card.
        if (getItemViewType(position) != TYPE_NORMAL) return
        val pos = position - if (headerView != null) 1 else 0
        // Cards below list.size are contexts. Later ones index reList at pos - list.size, so with
        // 3 contexts card 4 is reList[1].
        if (pos < list.size) {
            // Replacements run in array order on a local copy; the model keeps the raw code.
            var contextBarCode = list[pos].contextBarCode
            for (keyWord in replaceKeyWord) {
                contextBarCode = contextBarCode.replace(keyWord, "")
            }
            holder.apply {
                // a row reused from a request gets back the caption and model that branch hid
                machTitle?.visibility = View.VISIBLE
                mamodel!!.visibility = View.VISIBLE
                // Restores the problem caption that a request card replaced with a fixed string.
                problemTitle?.setText(R.string.supportcard_problem_title)
                macnum!!.text = list[pos].serialNumber
                mamodel!!.text = contextBarCode

                // The problem text is parsed as HTML; when getProblemCode returns null the text
                // view is left as it was.
                AuthService().getProblemCode(context, list[pos].contextProblemType)
                    ?.apply {
                        // API 24 and later take the flags overload, while older versions use the
                        // one-argument form, which is deprecated from API 24.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            problems!!.text = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            @Suppress("DEPRECATION")
                            problems!!.text = Html.fromHtml(this)
                        }
                    }

                AuthService().getUserData(context)?.apply {
                    // Only userType 0 turns the company row on here; this branch never sets it to
                    // GONE.
                    if (userType == 0) {
                        userLayout?.visibility = View.VISIBLE
                        userContext?.text = list[pos].customerCompanyName
                        agentContent?.text = list[pos].dealerCompanyName
                    }
                }

                // The click reads the context at the pos captured during this bind.
                this.itemView.setOnClickListener {
                    itemClickEvent(list[pos], null)
                }

                val userData: userinfoModel? = AuthService().getUserData(context)
                // The status label is skipped for userType 4 or when showType is false. A missing
                // user still gets it. Statuses without a label hide the one a recycled row showed.
                typeContent?.visibility = View.GONE
                if ((userData == null || userData.userType != 4) && showType) {
                    // Example: "ClosingCase" is typeCodeName[3] and shows supportContext_type_end;
                    // a status outside typeCodeName matches no branch and leaves the label hidden.
                    when (list[pos].statusDescription) {
                        typeCodeName[0] -> {

                        }
                        typeCodeName[1] -> {
                            typeContent?.visibility = View.VISIBLE
                            typeContent?.text =
                                context.getString(R.string.supportContext_type_changer)
                        }
                        typeCodeName[2] -> {

                        }
                        typeCodeName[3] -> {
                            typeContent?.visibility = View.VISIBLE
                            typeContent?.text =
                                context.getString(R.string.supportContext_type_end)
                        }
                    }
                }
            }
        } else {
            holder.apply {
                // Request cards hide the number caption, model and company names, and fill the
                // problem caption with a fixed string.
                machTitle?.visibility = View.GONE
                mamodel?.visibility = View.GONE
                userLayout?.visibility = View.GONE
                macnum?.text = reList[pos - list.size].serialNumber
                problemTitle?.text = context.getString(R.string.addSupportMenu2)
                problems?.text = reList[pos - list.size].contextDescription
                this.itemView.setOnClickListener {
                    itemClickEvent(null, reList[pos - list.size])
                }

                val userData: userinfoModel? = AuthService().getUserData(context)
                typeContent?.visibility = View.GONE
                if ((userData == null || userData.userType != 4) && showType) {
                    // Same status-to-label choice as the context branch, applied to the request's
                    // statusDescription.
                    when (reList[pos - list.size].statusDescription) {
                        typeCodeName[0] -> {

                        }
                        typeCodeName[1] -> {
                            typeContent?.visibility = View.VISIBLE
                            typeContent?.text =
                                context.getString(R.string.supportContext_type_changer)
                        }
                        typeCodeName[2] -> {

                        }
                        typeCodeName[3] -> {
                            typeContent?.visibility = View.VISIBLE
                            typeContent?.text =
                                context.getString(R.string.supportContext_type_end)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupportContextAdapter.ViewHolder {
        // viewType holds the view type from getItemViewType, not an adapter position. Without a
        // header or footer view, those types fall through to a normal card.
        return if (headerView != null && viewType == TYPE_HEADER) {
            // The single supplied header view is reused, so the header type yields one holder
            // around the same view.
            ViewHolder(headerView!!)
        } else if (footerView != null && viewType == TYPE_FOOTER) {
            ViewHolder(footerView!!)
        } else {
            // attachToRoot is false because the RecyclerView attaches the row itself; parent is
            // still passed so the layout params resolve.
            val view =
                LayoutInflater.from(context).inflate(
                    R.layout.recyclerview_support_card_item,
                    parent,
                    false
                )
            ViewHolder(view)
        }
    }

    /**
     * One extra row for each header or footer that is set, e.g. 3 contexts, 2 requests and only a
     * header give 6.
     */
    override fun getItemCount(): Int {
        return if (headerView != null && footerView != null)
            list.size + 2 + reList.size
        else if (headerView == null && footerView == null)
            list.size + reList.size
        else
            list.size + 1 + reList.size
    }

    /**
     * Position 0 is the header type when a header is set, the data rows are normal, and anything
     * later is the footer type.
     */
    override fun getItemViewType(position: Int): Int {
        // Example: with a header and 5 data rows, position 0 is the header, 1 to 5 are cards, and
        // 6 is the footer.
        val dataItemCount = getContentItemCount()
        val headerCount = if (headerView != null) 1 else 0

        if (position < headerCount)
            return TYPE_HEADER
        else if (position < dataItemCount + headerCount)
            return TYPE_NORMAL

        return TYPE_FOOTER
    }

    /**
     * Contexts and requests together, excluding the header and footer.
     */
    private fun getContentItemCount() = list.size + reList.size

}
