package com.velnevik.siruab_android_2018.models

import com.google.gson.annotations.SerializedName

/**
 * 使用者資料類別
 */
data class BaseUserModel(
        @SerializedName("custiomAddress")
        var custiomAddress: String,
        @SerializedName("customContry")
        var customContry: String,
        @SerializedName("customCorporation")
        var customCorporation: String,
        @SerializedName("customPhoneNumber")
        var customPhoneNumber: String,
        @SerializedName("customPrincipal")
        var customPrincipal: String,
        @SerializedName("customUserName")
        var customUserName: String,
        @SerializedName("WarrantyStartDate")
        var warrantyStartDate: String,
        @SerializedName("WarrantyExpiryDate")
        var warrantyExpiryDate: String
)
