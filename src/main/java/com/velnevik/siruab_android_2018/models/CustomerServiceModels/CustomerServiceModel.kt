package com.velnevik.siruab_android_2018.models.CustomerServiceModels

import java.util.ArrayList

/**
 * Unlike its CustomerDetailModel entries, this class is not Serializable, so only the detail items
 * can be written with Java serialization.
 */
data class CustomerServiceModel(val Barcode: String,
                                val CustomerDate: String,
                                val CustomerDetail: ArrayList<CustomerDetailModel>,
                                val CustomerId: String,
                                val CustomerStatus: String,
                                val CustomerUser: String,
                                val CustomerUserCode: String,
                                val CustomerUserName: String,
                                val ItemNo: String)
