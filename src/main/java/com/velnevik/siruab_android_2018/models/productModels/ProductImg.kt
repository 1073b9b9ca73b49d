package com.velnevik.siruab_android_2018.models.productModels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// This class provides product image information.
data class ProductImg(
        // url of image
        @SerializedName("Url")
        val url: String
):Serializable
