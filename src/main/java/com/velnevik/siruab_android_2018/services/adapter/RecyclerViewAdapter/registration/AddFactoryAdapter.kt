/*
 * Renders a registration form whose rows are Bean items of seven kinds, and init registers a
 * layout for each kind. The adapter takes each row's kind from Bean.getItemType. convert then
 * copies the row's DataInfoModel title, hint and content into txt_title and edt_content. Country
 * and show rows also register edt_content as a child click target, so the host's item-child-click
 * listener handles taps there. Phone rows get a phone keyboard and a restricted key listener.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.registration

import android.text.InputType
import android.text.method.DigitsKeyListener
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R

class AddFactoryAdapter(list: List<Bean> ) : BaseMultiItemQuickAdapter<Bean, BaseViewHolder>(list){
    /**
     * Every layout registered here must contain txt_title and edt_content, because convert looks
     * up both ids for each registered type.
     */
    init {
        addItemType(Bean.TYPE_FACTORY,R.layout.component_add_factory)
        addItemType(Bean.TYPE_COUNTRY,R.layout.component_choice)
        addItemType(Bean.TYPE_EMAIL,R.layout.component_edit_email)
        addItemType(Bean.TYPE_PHONE,R.layout.component_edit_phone)
        addItemType(Bean.TYPE_ADDRESS,R.layout.component_add_address)
        addItemType(Bean.TYPE_CONTACT,R.layout.component_add_contact)
        addItemType(Bean.TYPE_SHOW,R.layout.component_show)
    }
    /**
     * A null helper skips binding entirely. A null item or model gives null title, hint and
     * content, which the TextViews show as empty.
     */
    override fun convert(helper: BaseViewHolder?, item: Bean?) {
        helper?.let {

            // For data rows, itemViewType is the value Bean.getItemType returned, so it matches
            // one of the constants registered in init.
            when(helper.itemViewType) {
                Bean.TYPE_FACTORY -> {
                    helper.getView<TextView>(R.id.txt_title).setText(item?.model?.title)

                    helper.getView<TextView>(R.id.edt_content).setHint(item?.model?.hint)

                    helper.getView<TextView>(R.id.edt_content).setText(item?.model?.content)

                }
                Bean.TYPE_COUNTRY -> {
                    helper.getView<TextView>(R.id.txt_title).setText(item?.model?.title)

                    helper.getView<TextView>(R.id.edt_content).setHint(item?.model?.hint)

                    helper.getView<TextView>(R.id.edt_content).setText(item?.model?.content)

                    // Registering edt_content routes its clicks to the OnItemChildClickListener
                    // that the host set on this adapter.
                    helper.addOnClickListener(R.id.edt_content)

                }
                Bean.TYPE_EMAIL -> {
                    helper.getView<TextView>(R.id.txt_title).setText(item?.model?.title)

                    helper.getView<TextView>(R.id.edt_content).setHint(item?.model?.hint)

                    helper.getView<TextView>(R.id.edt_content).setText(item?.model?.content)

                }
                Bean.TYPE_PHONE -> {
                    helper.getView<TextView>(R.id.txt_title).setText(item?.model?.title)

                    helper.getView<TextView>(R.id.edt_content).setHint(item?.model?.hint)

                    // Phone rows get the phone keyboard, and the key listener set below accepts
                    // only digits, '#' and '*'.
                    helper.getView<TextView>(R.id.edt_content).setInputType(InputType.TYPE_CLASS_PHONE)

                    helper.getView<TextView>(R.id.edt_content).setText(item?.model?.content)

                    helper.getView<TextView>(R.id.edt_content).setKeyListener(DigitsKeyListener.getInstance("0123456789#*"))

                }
                Bean.TYPE_ADDRESS -> {
                    helper.getView<TextView>(R.id.txt_title).setText(item?.model?.title)

                    helper.getView<TextView>(R.id.edt_content).setHint(item?.model?.hint)

                    helper.getView<TextView>(R.id.edt_content).setText(item?.model?.content)

                }

                // Factory, email, address and contact rows bind in the same way; they differ only
                // in the layout registered for their type.
                Bean.TYPE_CONTACT -> {
                    helper.getView<TextView>(R.id.txt_title).setText(item?.model?.title)

                    helper.getView<TextView>(R.id.edt_content).setHint(item?.model?.hint)

                    helper.getView<TextView>(R.id.edt_content).setText(item?.model?.content)

                }
                Bean.TYPE_SHOW -> {

                    helper.getView<TextView>(R.id.txt_title).setText(item?.model?.title)

                    helper.getView<TextView>(R.id.edt_content).setHint(item?.model?.hint)

                    helper.getView<TextView>(R.id.edt_content).setText(item?.model?.content)

                    // As with country rows, clicks on edt_content are passed to the host's
                    // child-click listener.
                    helper.addOnClickListener(R.id.edt_content)
                }
                else -> {
                }
            }
        }
    }
  
}
