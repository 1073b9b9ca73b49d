package com.velnevik.siruab_android_2018.models.productModels

import java.io.Serializable

// This class provides product content.
data class ProductContent(
        // array of documents
        val ProductDoc: ArrayList<ProductDoc>,
        // array of images
        val ProductImg: ArrayList<ProductImg>,
        // product info object
        val ProductInfo: ProductInfoModel?,
        // array of videos
        val ProductVideo: ArrayList<ProductVideoModel>
): Serializable
