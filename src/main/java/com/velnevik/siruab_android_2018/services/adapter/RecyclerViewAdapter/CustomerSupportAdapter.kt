/*
 * Binds customer support cases into rows showing the serial number, a status text and a progress
 * title. Known status codes are swapped for localized labels from a string array read once, when
 * the adapter is created. The case type picks which progress title string is shown.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.supportCustomerModels.SupportCustomerContentModel

class CustomerSupportAdapter(list: ArrayList<SupportCustomerContentModel>) : BaseQuickAdapter<SupportCustomerContentModel, BaseViewHolder>(R.layout.recyclerview_customer_support_item, list) {
    val context = SirubaApp.context
    private val typeList = context.resources.getStringArray(R.array.supportType)

    override fun convert(helper: BaseViewHolder, item: SupportCustomerContentModel) {
        // "Processing", "WaitingOrder" and "ClosingCase" map to typeList entries 0, 1 and 2. Any
        // other status is shown raw, so a new server status appears untranslated instead of
        // failing.
        val statusDescription = when(item.statusDescription) {
            "Processing" -> typeList[0]
            "WaitingOrder" -> typeList[1]
            "ClosingCase" -> typeList[2]
            else -> item.statusDescription
        }
        helper.setText(R.id.customer_support_item_title, item.serialNumber)
        helper.setText(R.id.customer_support_item_progress_TextView, statusDescription)

        // Only types 9001 and 9002 set the title. For any other type the title view keeps its
        // earlier text, which may come from a recycled row.
        when(item.type){
            9001 -> { helper.setText(R.id.customer_support_progress_title, context.getString(R.string.customer_support_progress_title)) }
            9002 -> { helper.setText(R.id.customer_support_progress_title, context.getString(R.string.customer_support_progress_title2)) }
        }
    }
}
