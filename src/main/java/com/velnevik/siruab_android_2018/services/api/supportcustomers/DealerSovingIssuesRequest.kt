package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.velnevik.siruab_android_2018.services.business.AuthService
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Optional fields are added only when non-null; a thrown call returns null, and the caller owns
 * closing the response.
 */
fun dealerSovingIssuesRequest(url: HttpUrl, id: String, rsDes: String?, responseIndex: Int?, process: String?, context: Context): Response? {
    val jsonObject = JSONObject()
    jsonObject.put("identifier", id)
    rsDes?.let { jsonObject.put("qaNotes", it) }

    responseIndex?.let {
        // A single index is sent as a one-element array, so 3 becomes [3].
        val array = JSONArray(arrayListOf(it))
        jsonObject.put("responseCodes", array)
    }
    process?.let { jsonObject.put("responseDescription", it) }


    val jsonMediaType = SupperortCustomersAPIService.instance.JSONMediaType
    val requestBody =
        RequestBody.create(jsonMediaType, jsonObject.toString())
    val request = Request.Builder().url(url).addHeader("Authorization", "Bearer ${AuthService().getToken(context)}").post(requestBody).build()

    return try {
        SupperortCustomersAPIService.instance.client.newCall(request).execute()
    }
    catch (e: Exception){
        null
    }
}
