/*
 * Bundles a customer user name with that customer's list of support context entries.
 */
package com.velnevik.siruab_android_2018.models.AddSupportCustomerModels

data class AddSupportCustomerModel(
        val CustomerUserName: String,
        val SupportContextDatas:ArrayList<SupportContextDatasModel>)
