/*
 * Binds quality records into rows with four text fields and a remote image. The image URL is built
 * for each row from the API base URL and path plus the record's sequence number, and Glide loads
 * it using one shared set of request options.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Product

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.qualityModels.QualityModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs

class ProductQCAdapter(list: ArrayList<QualityModel>) : BaseQuickAdapter<QualityModel, BaseViewHolder>(R.layout.recyclerview_qc_item, list) {
    /**
     * Shared by all rows. It shows white while loading and the no_banner drawable when Glide
     * reports a failed load.
     */
    val request = RequestOptions().placeholder(ColorDrawable(Color.WHITE)).error(R.drawable.no_banner)
    override fun convert(helper: BaseViewHolder, item: QualityModel) {
        helper.setText(R.id.qc_TextView1, item.barcode)
        helper.setText(R.id.qc_TextView2, item.cat2)
        helper.setText(R.id.qc_TextView3, item.skdWo)
        helper.setText(R.id.qc_TextView4, item.site)
        try {
            val targetUrl = Uri.parse(SirubaURLs.baseUrl + SirubaURLs.fetchQualityImage)
            val builder = targetUrl.buildUpon()
            // The sequence becomes a query parameter, for example sequence 42 gives a URL ending
            // "?target=42", with the value URL-encoded by the Uri builder.
            builder.appendQueryParameter("target", item.sequence.toString())
            Glide.with(helper.itemView).load(builder.build().toString()).apply(request).into(helper.getView<ImageView>(R.id.qc_image))
        } catch (e: Exception) {
            helper.setImageResource(R.id.qc_image, R.drawable.no_banner)
        }
    }
}
