package com.velnevik.siruab_android_2018.models

import java.io.Serializable

/**
 * Serializable, so any added field must be serializable too; macType and image may be null.
 */
data class SearchLogModel(
    val MFGNo: String,
    val macType: String?,
    val image: String?
) : Serializable
