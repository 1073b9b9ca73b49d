/*
 * Shows each RegistQRCode as one row of the shared registration item layout, with the barcode as
 * the title and the date button turned into a white delete button.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.RegistSoldRecord

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding

class RegistQRCodeAdapter(list : ArrayList<RegistQRCode> = ArrayList())
    : BaseQuickAdapter<RegistQRCode,BaseViewHolder>(R.layout.component_regist_item,list){
    override fun convert(helper: BaseViewHolder, item: RegistQRCode) {
        helper.setText(R.id.registTitle,item.barcode)
        // Cleared on every bind so a recycled row never keeps content from an earlier item.
        helper.setText(R.id.registContent,"")
        helper.setImageResource(R.id.selectDateButton, android.R.drawable.ic_delete)
        helper.setBackgroundColor(R.id.selectDateButton,SirubaApp.context.getColor(android.R.color.white))
        // Clicks reach the adapter's item child click listener with the row position, which lets
        // the caller remove that code.
        helper.addOnClickListener(R.id.selectDateButton)
        helper.itemView.backgroundColor = SirubaApp.context.getColor(android.R.color.white)
        // dip converts 32 dp to pixels for the device, for example 64 px at density 2.0.
        helper.getView<View>(R.id.registTitle).leftPadding = SirubaApp.context.dip(32)
    }
}
