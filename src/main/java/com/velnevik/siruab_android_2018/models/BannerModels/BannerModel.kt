/*
 * Describes one banner as Gson reads it from JSON: annotated fields take the named key, the others
 * use their own property name by default, and dates stay unparsed strings.
 */
package com.velnevik.siruab_android_2018.models.BannerModels

import com.google.gson.annotations.SerializedName

data class BannerModel(
        val BannerName: String,
        val BannerPath: String,
        val CreateDate: String,
        @SerializedName("DocumentUrl") val documentUrl: String,
        val ExpiryDate: String,
        @SerializedName("IsEnable") val isEnable: Boolean,
        val Sequence: Int,
        val Sort: Int,
        val UpdateDate: String)
