/*
 * Holds one quality record, with Gson mapping capitalised JSON keys onto camel-case properties.
 */
package com.velnevik.siruab_android_2018.models.qualityModels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Note and QCUrl have no annotation, so Gson uses their property names as their JSON keys.
 */
data class QualityModel(@SerializedName("Barcode") val barcode: String, @SerializedName("Cat2") val cat2: String, val Note: String
                        , val QCUrl: String, @SerializedName("Sequence") val sequence: Int, @SerializedName("Site") val site: String
                        , @SerializedName("SkdWo") val skdWo: String): Serializable{
}
