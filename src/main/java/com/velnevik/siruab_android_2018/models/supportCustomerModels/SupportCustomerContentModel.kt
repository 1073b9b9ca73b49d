/*
 * Holds one content record: names, user identifiers and company names for a customer and a dealer,
 * plus status, type, percentage, serial number and date strings.
 */
package com.velnevik.siruab_android_2018.models.supportCustomerModels

data class SupportCustomerContentModel(
    val createDate: String,
    val customerCompanyName: String,
    val customerUserGuid: String,
    val customerUserName: String,
    val dealerCompanyName: String,
    val dealerUserGuid: String,
    val dealerUserName: String,
    val id: Int,
    val identifier: String,
    val percentage: Int,
    val serialNumber: String,
    val statusCode: Int,
    val statusDescription: String,
    val type: Int,
    val updateDate: String
)
