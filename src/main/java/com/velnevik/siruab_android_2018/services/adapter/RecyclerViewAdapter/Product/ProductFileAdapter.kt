/*
 * Binds product documents into rows showing one title per file. It picks documentTitleTw for the
 * zh-TW and zh-CN locales and documentTitleEn for all other locales.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Product

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.productModels.ProductDoc
import java.util.Locale

class ProductFileAdapter(list: ArrayList<ProductDoc>): BaseQuickAdapter<ProductDoc, BaseViewHolder>(R.layout.recyclerview_file_item, list) {
    /**
     * Fixed when the adapter is created. A locale with no country yields a string such as "zh-",
     * which falls to English.
     */
    private val localLanguage =  Locale.getDefault().language + "-" + Locale.getDefault().country

    override fun convert(helper: BaseViewHolder?, item: ProductDoc?) {
        when(localLanguage){
            "zh-TW", "zh-CN" -> {
                helper?.setText(R.id.file_textview, item?.documentTitleTw)
            }
            else -> {
                helper?.setText(R.id.file_textview, item?.documentTitleEn)
            }
        }
    }

}
