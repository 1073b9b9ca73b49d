/*
 * Contact details and an identifier for one factory, all required non-null strings.
 */
package com.velnevik.siruab_android_2018.models.registration

data class FactoryInfoModel(val country: String, val contact: String
                            , val phone: String, val address: String
                            , val id: String){
}
