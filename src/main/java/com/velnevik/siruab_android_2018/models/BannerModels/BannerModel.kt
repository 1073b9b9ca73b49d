package com.velnevik.siruab_android_2018.models.BannerModels

/**
 * Dates are kept as unparsed strings, and every field is non-null.
 */
data class BannerModel(
        val BannerName: String,
        val BannerPath: String,
        val CreateDate: String,
        val DocumentUrl: String,
        val ExpiryDate: String,
        val IsEnable: Boolean,
        val Sequence: Int,
        val Sort: Int,
        val UpdateDate: String)
