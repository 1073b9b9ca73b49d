package com.velnevik.siruab_android_2018.models.CustomerServiceModels

import java.io.Serializable
import java.util.ArrayList

/**
 * Serializable, so every SoDetail in the list must be serializable too, or writing this object
 * throws NotSerializableException. Equality compares every field, including list contents.
 */
data class CustomerDetailModel(val Barcode: String,
                               val CustoemrUser: String,
                               val CustomerContent:String,
                               val CustomerId: String,
                               val CustomerInfo: String,
                               val CustomerStatus: String,
                               val CustomerType: String,
                               val ItemNo: String,
                               val SoDetail: ArrayList<SoDetail>,
                               val TecStatus: String,
                               val UserCode: String,
                               val UserSimpCode: String):Serializable
