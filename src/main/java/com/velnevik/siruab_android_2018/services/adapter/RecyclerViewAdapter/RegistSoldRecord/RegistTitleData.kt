/*
 * Describes one row of the registration form. It holds the title, the content and the item type,
 * which picks the layout and binding in RegistBaseDataAdapter. Spinner rows also carry the
 * spinner's kind, prompt and choices.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter.RegistSoldRecord

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp

import java.io.Serializable

class RegistTitleData(name: String, content: String, typeInt: Int = ONLY_CONTENT,
                      spType : Int = NO_SPINNER) : MultiItemEntity,Serializable {

    override fun getItemType(): Int = type

    val titleName: String = name
    var registContent: String = content
    val type: Int = typeInt

    /**
     * Defaults to the generic prompt. init swaps in the country or factory prompt for the two
     * spinner kinds.
     */
    var spinnerTitle: String = SirubaApp.context.getString(R.string.selectTitle)
    val spinnerType : Int = spType
    val spinnerList = ArrayList<String>()

    init {
        when(spType){
            SPINNER_COUNTRY -> spinnerTitle = SirubaApp.context.getString(R.string.selectCountry)
            SPINNER_USER -> spinnerTitle = SirubaApp.context.getString(R.string.selectFactory)
        }
    }

    companion object {
        /**
         * Item types returned by getItemType. Each one needs a layout registered in
         * RegistBaseDataAdapter.
         */
        const val ONLY_CONTENT = 0
        const val SHOW_DATE = 1
        const val SHOW_SPINNER = 2
        const val SELECT_MONTH = 3

        /**
         * Spinner kinds, kept in a separate range from the item types.
         */
        const val NO_SPINNER = 100
        const val SPINNER_COUNTRY = 101
        const val SPINNER_USER = 102
    }

    /**
     * Replaces the choices in place and keeps the same list instance. The spinner shows the new
     * choices only after the row is bound again.
     */
    fun addSpinnerItem(array : List<String>){
        spinnerList.clear()
        spinnerList.addAll(array)
    }
}
