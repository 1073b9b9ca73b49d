/*
 * Describes one support entry: barcodes, problem text and type codes, further identifiers keyed by
 * string, photos, a single videos string, an error code, a serial number and a unit count.
 */
package com.velnevik.siruab_android_2018.models.AddSupportCustomerModels

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.math.BigInteger

/**
 * Gson maps the annotated fields to capitalised JSON keys such as BarCode, while photos, videos,
 * machineSerialNumber and numberofUnits keep their Kotlin names.
 */
data class SupportContextDatasModel(
        @SerializedName("BarCode") val barCode:ArrayList<String>,
        @SerializedName("Problem") val problem: String,
        @SerializedName("ProblemType") val problemType:ArrayList<Int>,
        @SerializedName("SecondProblemIdentifiers") val secondProblemIdentifiers: HashMap<String, ArrayList<String>>,
        val photos:ArrayList<String>,
        var videos:String,
        @SerializedName("ErrorCode") val errorCode: String,
        val machineSerialNumber:String,
        val numberofUnits: BigInteger): Serializable
