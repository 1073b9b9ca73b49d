/*
 * Holds one request or recommendation record, with its status history as a list of
 * SupportContextStatusModel entries, and implements Serializable so a record can be written out
 * whole.
 */
package com.velnevik.siruab_android_2018.models.ReqOrRecommendsModels

import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextStatusModel

import java.io.Serializable

/**
 * Equality, hashCode and copy use every field, including the contents of both ArrayLists. Fields
 * typed Any take any non-null value, so callers must check the runtime type. Java serialization
 * fails unless every held value is itself serializable.
 */
data class ReqOrRecModel (
        val contextDescription : String,
        val createDate : String,
        val customerCompanyName : String,
        val customerUserGuid : String,
        val customerUserName : String,
        val dealerCompanyName : Any,
        val dealerTransferOrderDescription : Any,
        val dealerUserGuid : Any,
        val dealerUserName : Any,
        val id : Int,
        val identifier : String,
        val mainSupportIdentifier : String,
        val percentage : Int,
        val photos : ArrayList<String>,
        val positionGuid : Any,
        val principalGuid : Any,
        val qaProposedSolutions : Any,
        val reqOrRecommendStatus : ArrayList<SupportContextStatusModel>,
        val responseDescription : Any,
        val responseFiles : Any,
        val responsePhotos : Any,
        val responseVideos : Any,
        val serialNumber : String,
        val statusCode : Int,
        val statusDescription : String,
        val tecDetermination : Any,
        val updateDate : String,
        val videos : String
):Serializable
