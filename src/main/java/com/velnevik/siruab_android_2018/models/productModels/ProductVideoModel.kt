/*
 * Describes one product video parsed by Gson, with its title and links mapped from capitalized
 * JSON keys.
 */
package com.velnevik.siruab_android_2018.models.productModels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ProductVideoModel(
    @SerializedName("Title")
    val title: String,
    val VideoGuid: String,
    @SerializedName("VideoHref")
    val videoHref: String,
    @SerializedName("YoukuHref")
    val youkuHref: String
): Serializable
