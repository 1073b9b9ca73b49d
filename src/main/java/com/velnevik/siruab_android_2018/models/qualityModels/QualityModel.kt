package com.velnevik.siruab_android_2018.models.qualityModels

import java.io.Serializable

/**
 * Serializable works here because every field is a String or Int.
 */
data class QualityModel(val Barcode: String, val Cat2: String, val Note: String
                        , val QCUrl: String, val Sequence: Int, val Site: String
                        , val SkdWo: String): Serializable{
}
