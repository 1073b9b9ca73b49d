/*
 * Holds one product-check result that Gson maps from JSON keys named after each property; the four
 * descriptive fields are nullable, and only soldGuid can change after construction.
 */
package com.velnevik.siruab_android_2018.models

import com.google.gson.annotations.SerializedName

data class cheakProductResultModel(
    @SerializedName("barcode")
    val barcode: String?,
    @SerializedName("cat2")
    val cat2: String?,
    @SerializedName("itemDes")
    val itemDes: String?,
    @SerializedName("itemNo")
    val itemNo: String?,
    @SerializedName("soldGuid")
    var soldGuid : String = ""
)
