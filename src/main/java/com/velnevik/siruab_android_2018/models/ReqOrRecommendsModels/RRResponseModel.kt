/*
 * Holds a response identifier and three description strings, all non-null, with no serialization
 * annotations.
 */
package com.velnevik.siruab_android_2018.models.ReqOrRecommendsModels

data class RRResponseModel(
        val identifier: String,
        val qaDesc: String,
        val responseDescription: String,
        val tecDesc: String
)
