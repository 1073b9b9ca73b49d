/*
 * Holds a response's code, message, success flag and its list of content records.
 */
package com.velnevik.siruab_android_2018.models.supportCustomerModels

data class SupportCustomer(
    val code: Int,
    val content: ArrayList<SupportCustomerContentModel>,
    val message: String,
    val success: Boolean
)
