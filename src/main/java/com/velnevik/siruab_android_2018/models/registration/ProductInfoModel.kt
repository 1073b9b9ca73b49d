/*
 * One product entry for registration, serializable with Java object streams.
 */
package com.velnevik.siruab_android_2018.models.registration

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Both annotations repeat their property names, so every JSON key equals its property name.
 */
data class ProductInfoModel(@SerializedName("productBarcode") val productBarcode: String,
                            @SerializedName("productCAT2") val productCAT2: String,
                            val productItemNo: String,
                            val productItemDes: String): Serializable
