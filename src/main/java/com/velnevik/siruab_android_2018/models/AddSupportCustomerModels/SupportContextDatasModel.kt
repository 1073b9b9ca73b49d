package com.velnevik.siruab_android_2018.models.AddSupportCustomerModels

import java.io.Serializable
import java.math.BigInteger

/**
 * Unlike photos, videos holds one String. numberofUnits is a BigInteger, so the count has no Long
 * limit. Every field type here is Serializable.
 */
data class SupportContextDatasModel(
        val BarCode:ArrayList<String>,
        val Problem: String,
        val ProblemType:ArrayList<Int>,
        val SecondProblemIdentifiers: HashMap<String, ArrayList<String>>,
        val photos:ArrayList<String>,
        var videos:String,
        val ErrorCode: String,
        val machineSerialNumber:String,
        val numberofUnits: BigInteger): Serializable
