package com.velnevik.siruab_android_2018.models.productModels

import java.io.Serializable

// This class provides product detail.
data class ProductPrivateContent(
        // array of documents
        val ProductDoc: ArrayList<ProductDoc>,
        // array of images
        val ProductImg: ArrayList<ProductImg>,
        // product info object
        val ProductInfo: ProductPrivateInfoModel?,
        // array of videos
        val ProductVideo: ArrayList<ProductVideoModel>
): Serializable
