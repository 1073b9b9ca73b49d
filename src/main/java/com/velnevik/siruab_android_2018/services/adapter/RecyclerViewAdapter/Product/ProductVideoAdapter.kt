/*
 * Binds videos into rows that show a title and two buttons, whose taps go to the adapter's
 * item-child click listener.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Product

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.productModels.ProductVideoModel

class ProductVideoAdapter(list: ArrayList<ProductVideoModel> = arrayListOf()): BaseQuickAdapter<ProductVideoModel, BaseViewHolder>(R.layout.recyclerview_video_item, list) {
    override fun convert(helper: BaseViewHolder, item: ProductVideoModel) {
        helper.setText(R.id.video_title, item.title)
        // Registering the buttons here makes the adapter report their taps with the row position,
        // so the screen that owns the adapter can choose which link to open.
        helper.addOnClickListener(R.id.video_youtube_button)
        helper.addOnClickListener(R.id.video_youku_button)
    }
}
