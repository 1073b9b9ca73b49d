/*
 * Shows media images for a support card, each loaded with Glide from SirubaURLs.googleMediaUrl
 * followed by one entry of items, with optional header and footer views around them. Header and
 * footer handling follows the same position scheme: position 0 is the header when one is set, the
 * items come next, and a trailing slot holds the footer. Tapping an image passes its full URL to
 * itemClickEvent. Every image load shares one RequestOptions, which supplies the placeholder and
 * the error drawable.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.shared.ToolLibrary

/**
 * Each entry of items is appended to googleMediaUrl, and itemClickEvent receives that combined
 * URL.
 */
class SupportCardDetailsMediaAdapter(
    val context: Context,
    val displayMetrics: DisplayMetrics,
    val items: List<String>,
    val itemClickEvent: (String) -> Unit
)
    : RecyclerView.Adapter<SupportCardDetailsMediaAdapter.ViewHolder>()
{

    /**
     * Header and footer holders also run this lookup, but imgView is only unwrapped for
     * TYPE_NORMAL.
     */
    inner class ViewHolder(itemTv: View) : RecyclerView.ViewHolder(itemTv) {

        var imgView: ImageView? = null

        init {
            imgView = itemTv.findViewById(R.id.details_media_imageview)
        }
    }

    /**
     * This is built once and applied to every load: white while loading, and the no_banner
     * drawable when the load fails.
     */
    private val request = RequestOptions()
        .placeholder(ColorDrawable(Color.WHITE))
        .error(R.drawable.no_banner)

    private var headerView: View? = null
    private var footerView: View? = null
    //3種類型的view：正常的view、添加的headerView、添加的footerView
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
        const val TYPE_HEADER = 2
    }

    //設置setHeaderView，並且通知更新
    fun setHeaderView(hv: View) {
        headerView = hv
        notifyItemInserted(0)
    }

    //設置setFooterView，並且通知更新
    fun setFooterView(fv: View) {
        footerView = fv
        // footerView is already set, so itemCount - 1 is the footer's new last position.
        notifyItemInserted(itemCount - 1)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
         when {
            headerView != null && viewType == TYPE_HEADER -> {
                return ViewHolder(headerView!!)
            }
            footerView != null && viewType == TYPE_FOOTER -> {
                return ViewHolder(footerView!!)
            }
            else -> //正常的內容view
            {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.recyclerview_details_media_item, viewGroup, false)
                //==============set Image layout params=========================
                val library =
                    ToolLibrary()
                // This runs on each newly inflated item view with the given display metrics,
                // before the view is wrapped in a holder.
                library.equalItem(view, displayMetrics)
                //==============================================================
                return ViewHolder(view)
            }
        }
    }

    //因爲有2中加添的view,所以需要重新定義數量
    override fun getItemCount(): Int {
        return when {
            // For example, 4 items with both extra views give 6.
            headerView != null && footerView != null -> items.size + 2
            headerView == null && footerView == null -> items.size
            else -> items.size + 1
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, postion: Int) {
        // The header and footer show their views as supplied.
        if (getItemViewType(postion) != TYPE_NORMAL) return
        // With a header, adapter position 1 shows items[0].
        val url = SirubaURLs.googleMediaUrl + items[postion - if (headerView != null) 1 else 0]
        // The catch only covers exceptions thrown while building or starting the request; failed
        // loads show the error drawable from request.
        try{
            val builder = Glide.with(context).load(url).apply (request)
            builder.into(holder.imgView!!)
        }catch (e:Exception){
            holder.imgView!!.setImageResource(R.drawable.no_banner)
        }

        // The listener is replaced on every bind, so a recycled holder reports the URL of the item
        // it currently shows.
        holder.itemView.setOnClickListener{
            itemClickEvent(url)
        }
    }

    private fun getContentItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val contentItemCount = getContentItemCount()
        val headerCount = if (headerView != null) 1 else 0
        return when {
            // Position 0 is TYPE_HEADER when a header is set and positions past the items are
            // TYPE_FOOTER.
            position < headerCount -> TYPE_HEADER
            // For example, with 4 items and a header, position 0 is the header, positions 1–4 are
            // items and position 5 is the footer.
            position >= contentItemCount + headerCount -> TYPE_FOOTER
            else -> TYPE_NORMAL
        }
    }
}
