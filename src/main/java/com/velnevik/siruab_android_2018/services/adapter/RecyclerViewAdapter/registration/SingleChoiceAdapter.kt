/*
 * Shows each string of the list as one row of component_single_choice, with the text in
 * txt_content.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.registration

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R

class SingleChoiceAdapter(list: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.component_single_choice, list){
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.let {
            // A null string shows as empty text.
            it.getView<TextView>(R.id.txt_content).text =item
        }
    }
}
