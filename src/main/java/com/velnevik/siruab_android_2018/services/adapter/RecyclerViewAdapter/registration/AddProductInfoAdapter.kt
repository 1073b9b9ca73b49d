/*
 * Lists registered products with layout component_product_info. Each ProductInfoModel shows its
 * productBarcode as the serial number and has its productCAT2 formatted into the R.string.model
 * text. Each row's report button is a child click target.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.registration

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.registration.ProductInfoModel

class AddProductInfoAdapter(list: ArrayList<ProductInfoModel>) : BaseQuickAdapter<ProductInfoModel, BaseViewHolder>(R.layout.component_product_info, list){
    override fun convert(helper: BaseViewHolder?, item: ProductInfoModel?) {
        helper?.let {
            it.getView<TextView>(R.id.txt_serial_no).text =item?.productBarcode
            // getString with an argument formats R.string.model using productCAT2, through the
            // app-wide context.
            it.getView<TextView>(R.id.txt_machine).text =SirubaApp.context.getString(R.string.model,item?.productCAT2)
            // The host's item-child-click listener receives taps on report_button along with the
            // row position.
            it.addOnClickListener(R.id.report_button)
        }
    }
}
