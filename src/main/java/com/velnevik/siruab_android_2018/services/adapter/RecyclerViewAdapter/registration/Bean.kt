/*
 * Describes one registration form row for AddFactoryAdapter: type picks the layout and binding
 * branch through getItemType, and model carries the row's title, hint and content.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.registration

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.velnevik.siruab_android_2018.models.registration.DataInfoModel
import java.io.Serializable

class Bean:MultiItemEntity, Serializable{
    override fun getItemType(): Int = type

    /**
     * A new Bean is a country row until this is set, and it needs one of the constants below to
     * get a registered layout.
     */
    var type = TYPE_COUNTRY

    companion object {
        const val TYPE_FACTORY = 0
        const val TYPE_COUNTRY = 1
        const val TYPE_EMAIL = 2
        const val TYPE_PHONE = 3
        const val TYPE_ADDRESS = 4
        const val TYPE_CONTACT = 5
        const val TYPE_SHOW = 6
    }

    /**
     * If left null, the row binds with empty title, hint and content.
     */
    var model : DataInfoModel? = null
}
