/*
 * Binds search log entries into rows showing machine type, MFG number and an image. Glide loads
 * the image from the item's image value with no placeholder or error drawable set here.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Product

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.SearchLogModel

class SearchAdapter(list: ArrayList<SearchLogModel> = arrayListOf()) : BaseQuickAdapter<SearchLogModel, BaseViewHolder>(R.layout.recyclerview_search_item, list) {

    override fun convert(helper: BaseViewHolder, item: SearchLogModel) {
        helper.setText(R.id.search_cyc_item_no, item.macType)
        helper.setText(R.id.search_cyc_name, item.MFGNo)
        // Glide is tied to the row view, so the request is managed with that view.
        Glide.with(helper.itemView).load(item.image).into(helper.getView<ImageView>(R.id.search_cyc_img))
    }
}
