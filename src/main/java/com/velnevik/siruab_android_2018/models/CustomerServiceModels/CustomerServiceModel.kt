/*
 * Holds one customer service record read from JSON by Gson, nesting its CustomerDetailModel
 * entries, though unlike them this class is not Serializable.
 */
package com.velnevik.siruab_android_2018.models.CustomerServiceModels

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class CustomerServiceModel(val Barcode: String,
                                @SerializedName("CustomerDate") val customerDate: String,
                                val CustomerDetail: ArrayList<CustomerDetailModel>,
                                @SerializedName("CustomerId") val customerId: String,
                                val CustomerStatus: String,
                                val CustomerUser: String,
                                @SerializedName("CustomerUserCode") val customerUserCode: String,
                                @SerializedName("CustomerUserName") val customerUserName: String,
                                val ItemNo: String)
