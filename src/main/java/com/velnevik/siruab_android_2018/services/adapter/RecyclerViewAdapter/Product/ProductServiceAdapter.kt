/*
 * Binds customer service records into rows with an identifier line and a line giving the user code
 * and name. The list may start empty.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.Product

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.CustomerServiceModels.CustomerServiceModel

class ProductServiceAdapter(list: ArrayList<CustomerServiceModel> = arrayListOf()): BaseQuickAdapter<CustomerServiceModel, BaseViewHolder>(R.layout.recyclerview_service_item, list)  {
    override fun convert(helper: BaseViewHolder, item: CustomerServiceModel) {
        // Date and id are joined with a hyphen, for example "A" and "7" give "A-7". A null field
        // would appear as the text "null".
        helper.setText(R.id.service_item_customerId, item.customerDate+"-"+item.customerId)
        helper.setText(R.id.service_item_context, "${item.customerUserCode} / ${item.customerUserName}")
    }
}
