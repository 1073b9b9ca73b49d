package com.velnevik.siruab_android_2018.models.productModels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// This class provides product detail.
data class ProductPrivateContent(
        // array of documents
        @SerializedName("ProductDoc")
        val productDoc: ArrayList<ProductDoc>,
        // array of images
        @SerializedName("ProductImg")
        val productImg: ArrayList<ProductImg>,
        // product info object
        @SerializedName("ProductInfo")
        val productInfo: ProductPrivateInfoModel?,
        // array of videos
        @SerializedName("ProductVideo")
        val productVideo: ArrayList<ProductVideoModel>
): Serializable
