package com.velnevik.siruab_android_2018.models

import com.google.gson.annotations.SerializedName

/**
 * 讀取json, 使用此類別撈出相關國別資料
 */
data class CountryModel(
    @SerializedName("code")
    val code: String?,
    @SerializedName("en")
    val en: String?,
    @SerializedName("tw")
    val tw: String?
)
