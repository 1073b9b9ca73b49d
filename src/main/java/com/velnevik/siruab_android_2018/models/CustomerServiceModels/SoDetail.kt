package com.velnevik.siruab_android_2018.models.CustomerServiceModels

import java.io.Serializable

/**
 * Data class equality compares all nine fields; Qty and OutDate stay unparsed strings.
 */
data class SoDetail( val LINE: String, val OutDate: String, val Qty: String, val
ServiceNo: Int, val SoNo: String,
                   val SourceNo: String,
                              val Status: String, val UserCode:
                              String, val UserName: String ):Serializable
