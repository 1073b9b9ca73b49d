/*
 * Posts a list of requests or recommendations for the signed-in user, each with a description,
 * photos and videos, and reports through a two-state callback whether the server accepted them.
 * The JSON body and the bearer-token POST are built and executed in an async block. The outer
 * scope awaits the response, checks its status and reads the success field from the server's
 * envelope. Unlike the dealer support call, every failure is reported as false, whether it is a
 * thrown exception, a missing response or a non-success status.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.ReqOrRecommendModel
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

suspend fun addSupportReqOrRecommendWork(context: Context,reqOrRecommendData: ArrayList<ReqOrRecommendModel>,completion:(Boolean) -> Unit){
    coroutineScope {
        val url = SirubaURLs.baseUrl + SirubaURLs.addSupportCustomerForReqOrRecommend
        val builtURL = url.toHttpUrlOrNull() ?: return@coroutineScope
        val returnedData = async {
            val jsonRequest = JSONObject()
            val userData = AuthService().getUserData(context)
            jsonRequest.put("customerUserName", userData?.userName)
            val jsonReqOrRecommend = JSONArray()
            reqOrRecommendData.forEach {
                val jsonSupportOne = JSONObject()
                jsonSupportOne.put("contextDescription",it.contextDescription)
                // photos and videos are always sent as arrays, even when empty, unlike the dealer
                // support call, which omits empty ones.
                jsonSupportOne.put("photos",JSONArray(it.photos))
                jsonSupportOne.put("videos",JSONArray(it.videos))
                jsonReqOrRecommend.put(jsonSupportOne)
            }
            jsonRequest.put("reqOrRecommendDatas", jsonReqOrRecommend)




            val jsonString = jsonRequest.toString()
            val body = RequestBody.create(SupperortCustomersAPIService.instance.JSONMediaType, jsonString)
            val request = Request.Builder()
                .url(builtURL)
                .addHeader("Authorization", "Bearer ${(AuthService().getToken(context))}")
                .post(body)
                .build()
            try {
                // Exceptions from the blocking call are swallowed into a null response, which the
                // status check below turns into false.
                SupperortCustomersAPIService.instance.client.newCall(request).execute()
            }catch (e: Exception){
                null
            }
        }
        val response: Response?
        try{
            response = returnedData.await()
        }catch (e: Exception){
            completion(false)
            return@coroutineScope
        }
        try {
            if(response == null || !response.isSuccessful) {
                response?.close()
                completion(false)
                return@coroutineScope
            }
            val responseString = response.body?.string()
            val responseJSONObject = JSONObject(responseString)
            // The payload type is String? here, but only the envelope's success flag is passed on.
            // A body that is not a JSON object throws and yields false.
            val gsonResponse = Gson().fromJson<PublicAPIModel<String?>>(responseJSONObject.toString(),  object : TypeToken<PublicAPIModel<String?>>() {}.getType())
            completion(gsonResponse.success)
        } catch (e: Exception) {
            completion(false)
            return@coroutineScope
        }
    }
}
