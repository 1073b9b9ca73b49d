/*
 * Binds a list of string titles into rows of an "about me" list and fills a detail text on two of
 * the rows. Every row gets its item as the title. The row at position 1 shows a label for the user
 * type of the stored user, and the row at position 2 shows the email from the model passed to the
 * constructor.
 */
package com.velnevik.siruab_android_2018.services.adapter.RecyclerViewAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.userinfoModel
import com.velnevik.siruab_android_2018.services.business.AuthService

class AboutMeAdapter(model: userinfoModel, list: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.recyclerview_aboutme_items, list) {
    private val context = SirubaApp.context
    private val userModel: userinfoModel = model
    /**
     * Read once, when the adapter is built, so the labels follow the locale that was active at
     * that moment.
     */
    private val userTypeNames = context.resources.getStringArray(R.array.accontUserType)
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.aboutme_title, item)
        // Positions count from 0. Rows at any other position never set aboutme_context, so they
        // keep whatever text the layout or a reused holder already had.
        when (helper?.layoutPosition) {
            1 -> {
                // User type codes 0, 1 and 4 map to userTypeNames entries 0, 1 and 2. Any other code,
                // or no stored user, leaves the row's text as it was.
                when (AuthService().getUserData(context)?.userType) {
                    0 -> { helper?.setText(R.id.aboutme_context, userTypeNames[0])}
                    1 -> { helper?.setText(R.id.aboutme_context, userTypeNames[1])}
                    4 -> { helper?.setText(R.id.aboutme_context, userTypeNames[2])}
                }
            }
            // The email comes from the model given to the constructor, while row 1 reads the user
            // that AuthService has stored.
            2 -> {
                helper?.setText(R.id.aboutme_context, userModel.email)
            }
        }
    }
}
