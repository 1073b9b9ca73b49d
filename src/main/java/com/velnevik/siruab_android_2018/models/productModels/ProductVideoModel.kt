package com.velnevik.siruab_android_2018.models.productModels

import java.io.Serializable

/**
 * No serialVersionUID: changing fields breaks reading earlier serialized copies.
 */
data class ProductVideoModel(
    val Title: String,
    val VideoGuid: String,
    val VideoHref: String,
    val YoukuHref: String
): Serializable
