/*
 * Holds one user's profile record in a form that Gson can map from JSON. Properties without
 * annotations match JSON keys by their own capitalized names, and six properties take their
 * camelCase names through @SerializedName.
 */
package com.velnevik.siruab_android_2018.models

import com.google.gson.annotations.SerializedName

/**
 * Only AttributionDealer is declared nullable. FbChatAccount and WeChatAccount are typed Any, so
 * their values arrive as whatever Gson builds for the JSON shape, such as a string, number or map.
 */
data class userinfoModel(

    val Address: String,
    val AttributionDealer: String?,
    val Birthday: String,
    val Company: String,
    val Country: String,
    val CreatedDateTime: String,
    val CreatedUser: String,
    @SerializedName("DisplayName") val displayName: String,
    @SerializedName("Email") val email: String,
    val FbChatAccount: Any,
    val IsEnable: Boolean,
    val IsFirst: Boolean,
    val IsLinkEnable: Boolean,
    val JobTitle: String,
    val Password: String,
    val PhoneNumber: String,
    val SaleCount: Int,
    val Sequence: Int,
    val SupplierGuid: String,
    val TeamBoos: String,
    val UpdateDateTime: String,
    val UserGuid: String,
    @SerializedName("UserLevel") val userLevel: String,
    @SerializedName("UserName") val userName: String,
    @SerializedName("UserType") val userType: Int,
    val WeChatAccount: Any,
    @SerializedName("PositionIdentifier") val positionIdentifier: String
)
