package com.velnevik.siruab_android_2018.models.productModels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// This class provides product information.
data class ProductInfoModel(
        // Category of product
        @SerializedName("Category")
        val category: String,
        // customerCorporation of product
        val CustomCorporation: String,
        // distributor of product
        val Distributor: String,
        // installationDate of product
        val InstallationDate: String,
        //  manufactureNumber of product
        val MFGNo: String,
        //  country of madeIn in English
        val MadeInEn: String,
        //  country of madeIn in Chinese
        val MadeInTw: String,
        // product manufacturer in English
        val ManufacturerEn: String,
        // product manufacturer in Chinese
        val ManufacturerTw: String,
        // model number
        val Model: String,
        // product specification
        val SPEC: String,
        // expireDate
        val WarrantyExpiredDate: String
): Serializable
