/*
 * Holds one detail row of a service record as read by Gson, and is Serializable so the whole
 * object can be written out or passed along at once.
 */
package com.velnevik.siruab_android_2018.models.CustomerServiceModels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Annotated properties read capitalized JSON keys, while unannotated ones such as LINE, ServiceNo,
 * UserCode and UserName read keys matching their own names.
 */
data class SoDetail( val LINE: String, @SerializedName("OutDate") val outDate: String, @SerializedName("Qty") val qty: String, val
ServiceNo: Int, @SerializedName("SoNo") val soNo: String,
                   @SerializedName("SourceNo") val sourceNo: String,
                              @SerializedName("Status") val status: String, val UserCode:
                              String, val UserName: String ):Serializable
