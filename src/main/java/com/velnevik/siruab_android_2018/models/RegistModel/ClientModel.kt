/*
 * Holds a client's address, country, corporation, phone number, principal and user name as
 * nullable strings, matched to JSON keys through Gson; implementing Serializable lets Java
 * serialization write the whole instance as a byte stream.
 */
package com.velnevik.siruab_android_2018.models.RegistModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson matches keys by the SerializedName strings exactly as spelled, so a property can be renamed
 * freely, but editing one of those strings stops it matching the payload.
 */
data class ClientModel(@SerializedName("custiomAddress")
                       val custiomAddress: String?,

                       @SerializedName("customContry")
                       val customContry: String?,

                       @SerializedName("customCorporation")
                       val customCorporation: String?,

                       @SerializedName("customPhoneNumber")
                       val customPhoneNumber: String?,

                       @SerializedName("customPrincipal")
                       val customPrincipal: String?,

                       @SerializedName("customUserName")
                       val customUserName: String?) : Serializable
