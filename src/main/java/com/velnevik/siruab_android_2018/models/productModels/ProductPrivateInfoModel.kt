/*
 * Holds a product's manufacturing, shipping and warranty record as Gson parses it from JSON, and
 * is Serializable so a whole record can travel through Java serialization.
 */
package com.velnevik.siruab_android_2018.models.productModels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only category is renamed from its JSON key; every other property's name must match its key
 * exactly, such as OederNo.
 */
data class ProductPrivateInfoModel(
    @SerializedName("Category")
    val category: String,
    val CustomCorporation: String,
    val Distributor: String,
    val InstallationDate: String,
    val MFGDate: String,
    val MFGNo: String,
    val MFGSite: String,
    val MadeInEn: String,
    val MadeInTw: String,
    val ManufacturerEn: String,
    val ManufacturerTw: String,
    val Model: String,
    val OPLine: String,
    val OederNo: String,
    val QCBy: String,
    val SPEC: String,
    val ShipDate: String,
    val WarrantyExpiredDate: String,
    val WorkOrder: String
): Serializable
