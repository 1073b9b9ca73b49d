/*
 * Shows DataInfoModel entries as read-only title and content pairs in component_factory_info, one
 * row per entry.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.registration

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.registration.DataInfoModel

class FactoryInfoAdapter(list: ArrayList<DataInfoModel>) : BaseQuickAdapter<DataInfoModel, BaseViewHolder>(R.layout.component_factory_info, list){
    override fun convert(helper: BaseViewHolder?, item: DataInfoModel?) {
        helper?.let {
            // A null item still produces a row, with both text views left empty.
            it.getView<TextView>(R.id.txt_title).text =item?.title
            it.getView<TextView>(R.id.txt_content).text =item?.content
        }
    }
}
