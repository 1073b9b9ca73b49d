/*
 * Holds one JSON record parsed by Gson, mapping capitalized keys to nullable string properties so
 * that a key absent from the payload leaves null.
 */
package com.velnevik.siruab_android_2018.models.RegistModel

import com.google.gson.annotations.SerializedName

/**
 * The property userName is filled from the FactoryName key, not from any user key.
 */
data class ArvindInfoModel(
        @SerializedName("Address")
        val address: String?,

        @SerializedName("FactoryId")
        val factoryId: String?,

        @SerializedName("DisplayName")
        val displayName: String?,

        @SerializedName("PhoneNumber")
        val phoneNumber: String?,

        @SerializedName("FactoryName")
        val userName: String?,

        @SerializedName("Country")
        val country: String?
)
