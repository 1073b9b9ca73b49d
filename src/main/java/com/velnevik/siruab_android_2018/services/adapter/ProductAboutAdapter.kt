/*
 * Shows a product's "about" details as a RecyclerView list of title/value rows, with an optional
 * header view for the product image and an optional footer view. The row titles and their keys
 * come from ProductService. The values come from either a private or a normal info model: whenever
 * a private model is present, the private title list and model are used. The header and footer
 * positions are added around the content rows, and every position method subtracts the header
 * offset so that each row maps to its title entry.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.productModels.ProductImg
import com.velnevik.siruab_android_2018.models.productModels.ProductInfoModel
import com.velnevik.siruab_android_2018.models.productModels.ProductPrivateInfoModel
import com.velnevik.siruab_android_2018.models.uiModels.productUIModels.ProductAboutType
import com.velnevik.siruab_android_2018.models.uiModels.productUIModels.ProductPrivateAboutType
import com.velnevik.siruab_android_2018.services.business.product.ProductService

import extension.toHttps

import java.util.Locale

/**
 * The constructor's models only seed the show* fields in init. Later data arrives through addData
 * or addPrivateData, which replace those fields without notifying the RecyclerView.
 */
class ProductAboutAdapter(val context: Context, val infoModel: ProductInfoModel?, val privateInfoModel: ProductPrivateInfoModel?, imgModel: ProductImg?) : RecyclerView.Adapter<ProductAboutAdapter.ViewHolder>() {

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
        const val TYPE_HEADER = 2
    }

    /**
     * Title entries for the normal rows. Each entry's key is matched against a ProductAboutType
     * ordinal when a row is bound, and the list's size sets the row count.
     */
    private val list = ProductService.getInstance().fetchProductInfoTitle(context)
    private val privateList = ProductService.getInstance().fetchProductPrivateInfoTitle(context)
    /**
     * While the header image loads, a black drawable is shown. If the load fails, no_banner is
     * shown instead.
     */
    private val request: RequestOptions = RequestOptions()
            .placeholder(ColorDrawable(Color.BLACK))
            .error(R.drawable.no_banner)
    private var headerView: View? = null
    private var footerView: View? = null
    /**
     * Built once when the adapter is created, for example "en-US" or "zh-TW". A locale change
     * after that is not picked up until a new adapter is made.
     */
    private val localLanguage = "${Locale.getDefault().language}-${Locale.getDefault().country}"
    private var showModel: ProductInfoModel? = null
    private var showPrivateModel: ProductPrivateInfoModel? = null
    private var privateType: Boolean = false
    private var showImg: ProductImg? = null

    init {
        showModel = infoModel
        showPrivateModel = privateInfoModel
        showImg = imgModel
    }

    /**
     * The header always takes position 0, so it is reported as inserted there.
     */
    fun setHeaderView(hv: View) {
        headerView = hv
        notifyItemInserted(0)
    }

    /**
     * At this point itemCount already counts the new footer, so itemCount - 1 is the footer's
     * position. With a header and 5 content rows, itemCount is 7 and position 6 is notified.
     */
    fun setFooterView(fv: View) {
        footerView = fv
        notifyItemInserted(itemCount - 1)
    }

    /**
     * Switching back to the normal rows also depends on showPrivateModel, which this method leaves
     * as it is, because checkPrivate tests that field alone.
     */
    fun addData(model: ProductInfoModel?, img: ProductImg?) {
        showModel = model
        showImg = img
        privateType = false
    }

    fun addPrivateData(model: ProductPrivateInfoModel?, img: ProductImg?) {
        privateType = true
        showPrivateModel = model
        showImg = img
    }

    /**
     * Chooses between the private and normal title lists for counting and binding. The choice
     * rests only on whether a private model is set.
     */
    private fun checkPrivate(): Boolean {
        return showPrivateModel != null
    }

    /**
     * Header and footer holders wrap the one view instance that was supplied through the setters.
     * Every content row inflates its own item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when {
        headerView != null && viewType == TYPE_HEADER -> ViewHolder(headerView!!)
        footerView != null && viewType == TYPE_FOOTER -> ViewHolder(footerView!!)
        else -> ViewHolder(LayoutInflater.from(context).inflate(R.layout.recyclerview_about_item, parent, false))
    }

    /**
     * Content rows plus one for each extra view that is set. With 5 rows and only a header, the
     * count is 6.
     */
    override fun getItemCount(): Int {
        var size = getContentItemCount()
        when {
            headerView != null && footerView != null -> size += 2
            headerView != null || footerView != null -> size += 1
        }
        return size
    }

    override fun getItemViewType(position: Int): Int {
        val normalSize = getContentItemCount()
        val headerSize = if (headerView != null) 1 else 0
        return when {
            // Position 0 is the header when one is set, the content rows follow and anything after
            // is the footer. With 5 content rows plus header and footer: 0 header, 1-5 normal, 6
            // footer.
            position < headerSize -> TYPE_HEADER
            position < normalSize + headerSize -> TYPE_NORMAL
            else -> TYPE_FOOTER
        }
    }

    /**
     * The row count follows the title list, not the model. Rows therefore exist even while the
     * chosen model is null; they are simply left unfilled.
     */
    private fun getContentItemCount(): Int = if (checkPrivate()) privateList.size else list.size

    /**
     * The parameter is the adapter position, so a set header shifts every content row by one.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, postion: Int) {
        when (getItemViewType(postion)) {
            TYPE_NORMAL -> {
                // Converts the adapter position into an index in the title list. With a header,
                // position 3 becomes index 2.
                val curPosition = postion - if (headerView != null) 1 else 0
                if (checkPrivate()) {
                    // This guard covers both an index beyond the list and an absent model. In
                    // either case nothing is written to the holder.
                    if (curPosition < privateList.size && showPrivateModel != null) {
                        val model = privateList[curPosition]
                        viewHolder.titleText?.setText(model.title)
                        // Keys are compared with the enum ordinals, so each title entry's key must
                        // equal the ordinal of the field it labels. A key that matches no branch
                        // leaves the content text untouched.
                        when (model.key) {
                            ProductPrivateAboutType.MFGNo.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.MFGNo)
                            }
                            ProductPrivateAboutType.Category.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.category)
                            }
                            ProductPrivateAboutType.Model.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.Model)
                            }
                            ProductPrivateAboutType.SPEC.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.SPEC)
                            }
                            ProductPrivateAboutType.ManufacturerTw.ordinal -> {
                                // Only the exact codes zh-CN and zh-TW select the Tw value. Any
                                // other locale, including a plain "zh" with an empty country, gets
                                // the En value.
                                when (localLanguage) {
                                    "zh-CN", "zh-TW" -> {
                                        viewHolder.contentText?.setText(showPrivateModel!!.ManufacturerTw)
                                    }
                                    else -> {
                                        viewHolder.contentText?.setText(showPrivateModel!!.ManufacturerEn)
                                    }
                                }
                            }
                            ProductPrivateAboutType.MadeInTw.ordinal -> {
                                when (localLanguage) {
                                    "zh-CN", "zh-TW" -> {
                                        viewHolder.contentText?.setText(showPrivateModel!!.MadeInTw)
                                    }
                                    else -> {
                                        viewHolder.contentText?.setText(showPrivateModel!!.MadeInEn)
                                    }
                                }
                            }
                            ProductPrivateAboutType.ShipDate.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.ShipDate)
                            }
                            ProductPrivateAboutType.OrderNo.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.OederNo)
                            }
                            ProductPrivateAboutType.MFGSite.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.MFGSite)
                            }
                            ProductPrivateAboutType.WorkOrder.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.WorkOrder)
                            }
                            ProductPrivateAboutType.MFGDate.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.MFGDate)
                            }
                            ProductPrivateAboutType.QPLine.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.OPLine)
                            }
                            ProductPrivateAboutType.QCBy.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.QCBy)
                            }
                            ProductPrivateAboutType.Distributor.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.Distributor)
                            }
                            ProductPrivateAboutType.CustomCorporation.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.CustomCorporation)
                            }
                            ProductPrivateAboutType.InstallationDate.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.InstallationDate)
                            }
                            ProductPrivateAboutType.WarrantyExpiredDate.ordinal -> {
                                viewHolder.contentText?.setText(showPrivateModel!!.WarrantyExpiredDate)
                            }
                        }
                    }

                } else {
                    // This mirrors the private branch with the ProductAboutType keys. Here the key
                    // set is smaller and has no ship, order, site, work order, date, line or QC
                    // rows.
                    if (curPosition < list.size && showModel != null) {
                        val model = list[curPosition]
                        viewHolder.titleText?.setText(model.title)
                        when (model.key) {
                            ProductAboutType.MFGNo.ordinal -> {
                                viewHolder.contentText?.setText(showModel!!.MFGNo)
                            }
                            ProductAboutType.Category.ordinal -> {
                                viewHolder.contentText?.setText(showModel!!.category)
                            }
                            ProductAboutType.Model.ordinal -> {
                                viewHolder.contentText?.setText(showModel!!.Model)
                            }
                            ProductAboutType.SPEC.ordinal -> {
                                viewHolder.contentText?.setText(showModel!!.SPEC)
                            }
                            ProductAboutType.ManufacturerTw.ordinal -> {
                                when (localLanguage) {
                                    "zh-CN", "zh-TW" -> {
                                        viewHolder.contentText?.setText(showModel!!.ManufacturerTw)
                                    }
                                    else -> {
                                        viewHolder.contentText?.setText(showModel!!.ManufacturerEn)
                                    }
                                }
                            }
                            ProductAboutType.MadeInTw.ordinal -> {
                                when (localLanguage) {
                                    "zh-CN", "zh-TW" -> {
                                        viewHolder.contentText?.setText(showModel!!.MadeInTw)
                                    }
                                    else -> {
                                        viewHolder.contentText?.setText(showModel!!.MadeInEn)
                                    }
                                }
                            }
                            ProductAboutType.Distributor.ordinal -> {
                                viewHolder.contentText?.setText(showModel!!.Distributor)
                            }
                            ProductAboutType.CustomCorporation.ordinal -> {
                                viewHolder.contentText?.setText(showModel!!.CustomCorporation)
                            }
                            ProductAboutType.InstallationDate.ordinal -> {
                                viewHolder.contentText?.setText(showModel!!.InstallationDate)
                            }
                            ProductAboutType.WarrantyExpiredDate.ordinal -> {
                                viewHolder.contentText?.setText(showModel!!.WarrantyExpiredDate)
                            }
                        }
                    }

                }
            }
            // The header holder has only the image field set, which is why image is unwrapped with
            // !! here.
            TYPE_HEADER -> {
                if (showImg != null) {
                    // The url is passed through toHttps before loading, and the shared request
                    // options supply the placeholder and the error drawable. The width is
                    // stretched to match the parent only when a real image is loaded.
                    Glide.with(context).load(showImg!!.url.toHttps()).apply(request).into(viewHolder.image!!)
                    viewHolder.image?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    // With no image model, no_banner is loaded directly without the request
                    // options, so no black placeholder is shown.
                    Glide.with(context)
                            .load(R.drawable.no_banner)
                            .into(viewHolder.image!!)
                }
            }
            // The footer view is shown exactly as it was supplied, and nothing in it is bound.
            TYPE_FOOTER -> {

            }
        }
    }

    /**
     * Inner, so that init can compare the wrapped view with the adapter's headerView to decide
     * which child views to look up.
     */
    inner class ViewHolder(itemTv: View) : RecyclerView.ViewHolder(itemTv) {
        var image: ImageView? = null
        var titleText: TextView? = null
        var contentText: TextView? = null

        init {
            // Only the header view resolves the image. Every other view, the footer included,
            // looks up the title and content ids. The footer may lack these, which the nullable
            // fields and the ?. calls allow.
            when (itemTv) {
                headerView -> {
                    image = itemTv.findViewById(R.id.about_image)
                }
                else -> {
                    titleText = itemTv.findViewById(R.id.about_item_title)
                    contentText = itemTv.findViewById(R.id.about_item_content)
                }
            }
        }
    }
}
