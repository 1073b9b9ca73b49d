package com.velnevik.siruab_android_2018.models

import java.io.Serializable

/**
 * Serializable, so any added field must be serializable too; macType and Image may be null.
 */
data class SearchLogModel(
    val MFGNo: String,
    val macType: String?,
    val Image: String?
) : Serializable
