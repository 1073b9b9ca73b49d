/*
 * Bundles customer details, warranty dates and the products being registered.
 */
package com.velnevik.siruab_android_2018.models.registration

import java.util.ArrayList

/**
 * Every field may be null, and with no annotations Gson uses each property name as its JSON key.
 */
data class AddProductModel(val custiomAddress: String?,
                           val customContry: String?,
                           val customCorporation: String?,
                           val customPhoneNumber: String?,
                           val customPrincipal: String?,
                           val customUserName: String?,
                           val productRegists: ArrayList<ProductInfoModel>?,
                           val warrantyExpiryDate: String?,
                           val warrantyStartDate: String?){
}
