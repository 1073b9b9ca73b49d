/*
 * Holds one customer detail record as Gson reads it from JSON, including its list of SoDetail
 * entries, and is Serializable so the whole record can go through Java serialization.
 */
package com.velnevik.siruab_android_2018.models.CustomerServiceModels

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class CustomerDetailModel(@SerializedName("Barcode") val barcode: String,
                               @SerializedName("CustoemrUser") val custoemrUser: String,
                               @SerializedName("CustomerContent") val customerContent:String,
                               val CustomerId: String,
                               @SerializedName("CustomerInfo") val customerInfo: String,
                               val CustomerStatus: String,
                               @SerializedName("CustomerType") val customerType: String,
                               val ItemNo: String,
                               @SerializedName("SoDetail") val soDetail: ArrayList<SoDetail>,
                               @SerializedName("TecStatus") val tecStatus: String,
                               val UserCode: String,
                               val UserSimpCode: String):Serializable
