package com.velnevik.siruab_android_2018.models

import com.google.gson.annotations.SerializedName

/**
 * Equality and hashCode compare every field. Only attributionDealer may be null; fbChatAccount and
 * weChatAccount take any non-null value of any type. The JSON keys (in the token's userinfo) stay
 * PascalCase.
 */
data class userinfoModel(

    @SerializedName("Address") val address: String,
    @SerializedName("AttributionDealer") val attributionDealer: String?,
    @SerializedName("Birthday") val birthday: String,
    @SerializedName("Company") val company: String,
    @SerializedName("Country") val country: String,
    @SerializedName("CreatedDateTime") val createdDateTime: String,
    @SerializedName("CreatedUser") val createdUser: String,
    @SerializedName("DisplayName") val displayName: String,
    @SerializedName("Email") val email: String,
    @SerializedName("FbChatAccount") val fbChatAccount: Any,
    @SerializedName("IsEnable") val isEnable: Boolean,
    @SerializedName("IsFirst") val isFirst: Boolean,
    @SerializedName("IsLinkEnable") val isLinkEnable: Boolean,
    @SerializedName("JobTitle") val jobTitle: String,
    @SerializedName("Password") val password: String,
    @SerializedName("PhoneNumber") val phoneNumber: String,
    @SerializedName("SaleCount") val saleCount: Int,
    @SerializedName("Sequence") val sequence: Int,
    @SerializedName("SupplierGuid") val supplierGuid: String,
    @SerializedName("TeamBoos") val teamBoos: String,
    @SerializedName("UpdateDateTime") val updateDateTime: String,
    @SerializedName("UserGuid") val userGuid: String,
    @SerializedName("UserLevel") val userLevel: String,
    @SerializedName("UserName") val userName: String,
    @SerializedName("UserType") val userType: Int,
    @SerializedName("WeChatAccount") val weChatAccount: Any,
    @SerializedName("PositionIdentifier") val positionIdentifier: String
)
