package com.velnevik.siruab_android_2018.models.productModels

import java.io.Serializable

// This class provides product image information.
data class ProductImg(
        // url of image
        val Url: String
):Serializable
