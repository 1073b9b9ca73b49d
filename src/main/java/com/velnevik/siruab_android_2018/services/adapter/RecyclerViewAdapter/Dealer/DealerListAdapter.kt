/*
 * Binds support cases into the same row layout the customer support list uses, showing serial
 * number, customer company name, a progress bar and a type title. Type codes 9001 and 9002 choose
 * entries 0 and 1 of a localized string array. The list may start empty and be filled later.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Dealer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.supportCustomerModels.SupportCustomerContentModel

class DealerListAdapter(list: ArrayList<SupportCustomerContentModel> = arrayListOf()) : BaseQuickAdapter<SupportCustomerContentModel, BaseViewHolder>(R.layout.recyclerview_customer_support_item, list) {
    override fun convert(helper: BaseViewHolder, item: SupportCustomerContentModel) {
        val context = SirubaApp.context
        // Read on every bind rather than once per adapter, so it follows the current resources.
        val typeList = context.resources.getStringArray(R.array.addSupportMenuList)
        helper.setText(R.id.customer_support_item_title, item.serialNumber)
        helper.setText(R.id.customer_support_item_progress_TextView, item.customerCompanyName)
        // The bar is set straight from percentage, with no clamping done here.
        helper.setProgress(R.id.customer_support_progress, item.percentage)

        // Any other type gives an empty title, which also clears text left in a reused row.
        val typeTitle = when (item.type) {
            9001 -> typeList[0]
            9002 -> typeList[1]
            else -> ""
        }
        helper.setText(R.id.customer_support_progress_title, typeTitle)
    }

}
