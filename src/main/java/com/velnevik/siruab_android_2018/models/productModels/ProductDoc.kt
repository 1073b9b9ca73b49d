package com.velnevik.siruab_android_2018.models.productModels

import com.google.gson.annotations.SerializedName

import java.io.Serializable

// This class provides product doc information.
data class ProductDoc(
        // title of documents.
        @SerializedName("DocumentTitleEn")
        val documentTitleEn: String,
        @SerializedName("DocumentTitleTw")
        val documentTitleTw: String,
        // type of document
        @SerializedName("DocumentType")
        val documentType: Int,
        @SerializedName("Url")
        // url of documents
        val url: String
): Serializable
