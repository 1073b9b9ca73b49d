/*
 * Binds electrical control models into rows with a type title and a series text. The title takes
 * the Chinese field when the device locale is Taiwan or mainland China Chinese, and the English
 * field for every other locale.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Product

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.ElecCtrlModel
import java.util.Locale

class ProductElecAdapter(list: ArrayList<ElecCtrlModel>): BaseQuickAdapter<ElecCtrlModel, BaseViewHolder>(R.layout.component_elecctrl, list) {
    /**
     * Built once, when the adapter is created, as language plus country, for example "zh" and "TW"
     * give "zh-TW". A locale change later does not affect this adapter.
     */
    private val localLanguage =  Locale.getDefault().language + "-" + Locale.getDefault().country
    override fun convert(helper: BaseViewHolder?, item: ElecCtrlModel?) {
        when(localLanguage){
            "zh-TW", "zh-CN" -> {
                helper?.setText(R.id.registTitle, item?.AM_Type)
            }
            else -> {
                helper?.setText(R.id.registTitle, item?.AM_Type_ENG)
            }
        }
        helper?.setText(R.id.content, item?.AM_Series)
    }
}
