/*
 * Binds response file records into image rows. Each image URL is the media base URL plus the
 * record's url, and it is loaded through Glide with shared placeholder and error options. A null
 * item loads nothing and hides the image view.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.ResponseFilesModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs

class ResponseMediaAdapter(list: ArrayList<ResponseFilesModel>): BaseQuickAdapter<ResponseFilesModel, BaseViewHolder>(R.layout.recyclerview_details_media_item, list){
    /**
     * Shared by all rows. White is shown while loading and no_banner if the load fails.
     */
    private val request: RequestOptions = RequestOptions().placeholder(ColorDrawable(Color.WHITE)).error(R.drawable.no_banner)
    override fun convert(helper: BaseViewHolder, item: ResponseFilesModel?) {
        item?.let {
            Glide.with(helper.itemView)
                    .load(SirubaURLs.googleMediaUrl + it.url)
                    .apply(request)
                    .into(helper.getView<ImageView>(R.id.details_media_imageview))

        }

        // True only for a non-null item. When it is false, a reused row hides the image it held
        // before.
        helper.setVisible(R.id.details_media_imageview, item?.let { true } ?: false)
    }
}
