/*
 * Holds a text description with lists of photo and video strings; only the video list can be
 * reassigned.
 */
package com.velnevik.siruab_android_2018.models.AddSupportCustomerModels

import java.io.Serializable

data class ReqOrRecommendModel(
        val contextDescription: String,
        val photos: ArrayList<String>,
        var videos:ArrayList<String>) : Serializable
