/*
 * Shows each SearchLogModel as a row of layout recyclerview_search_item. macType and MFGNo go into
 * the two text views, and image is loaded through Glide. Every row is forced to one fixed width
 * each time it is bound.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.home

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.SearchLogModel
import org.jetbrains.anko.dip

class HomeAdapter(list: ArrayList<SearchLogModel> = ArrayList()) : BaseQuickAdapter<SearchLogModel, BaseViewHolder>(R.layout.recyclerview_search_item, list) {

    override fun convert(helper: BaseViewHolder, item: SearchLogModel) {
        helper.setText(R.id.search_cyc_item_no, item.macType)
        helper.setText(R.id.search_cyc_name, item.MFGNo)
        // Glide is tied to the item view's lifecycle and loads image into search_cyc_img, so a
        // recycled row gets its new image.
        Glide.with(helper.itemView).load(item.image).into(helper.getView<ImageView>(R.id.search_cyc_img))

        // Anko's dip turns 160 dp into pixels, for example 320 px at density 2.0, and this
        // overwrites the width from the layout on every bind.
        helper.itemView.layoutParams.width = SirubaApp.context.dip(160)
    }
}
