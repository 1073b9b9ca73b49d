/*
 * Sends a dealer's batch of support requests to the server as one JSON POST and reports the
 * outcome through a callback. The body carries the signed-in user's name and one object per
 * SupportContextDatasModel. It is built and sent inside an async block with the bearer token from
 * AuthService, and the outer scope then awaits and parses the reply. The callback has three
 * outcomes: null when the call or parsing throws, false when no response arrives or the HTTP
 * status is not successful, and otherwise the server's success flag.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.SupportContextDatasModel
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

suspend fun addSupportCustomerFromDealerWork(context: Context,supportContextData: ArrayList<SupportContextDatasModel>,completion:(Boolean?) -> Unit){
    coroutineScope {
        val url = SirubaURLs.baseUrl + SirubaURLs.appAddSupportCustomeFormDealer
        // An unparsable URL ends the scope here, before any request body is built.
        val builtURL = url.toHttpUrlOrNull() ?: return@coroutineScope
        val returnedData = async {
            val jsonRequest = JSONObject()
            val userData = AuthService().getUserData(context)
            jsonRequest.put("customerUserName", userData?.userName)
            val jsonSupportContextData = JSONArray()
            supportContextData.forEach {
                val jsonSupportOne = JSONObject()
                // barCode and problemType are always sent as JSON arrays, while the optional
                // fields below are left out of the object entirely when empty rather than sent as
                // empty values.
                jsonSupportOne.put("barCode", JSONArray(it.barCode))
                jsonSupportOne.put("problem", it.problem)
                jsonSupportOne.put("problemType", JSONArray(it.problemType))
                if(it.photos.isNotEmpty()){
                    jsonSupportOne.put("photos", JSONArray(it.photos))
                }
                // The cast lets JSONObject's map constructor turn the identifier map into a nested
                // JSON object.
                jsonSupportOne.put("secondProblemIdentifiers", JSONObject(it.secondProblemIdentifiers as Map<*, *>))
                if(it.errorCode.isNotEmpty()){
                    jsonSupportOne.put("errorCode",it.errorCode)
                }
                if(it.machineSerialNumber.isNotEmpty()){
                    jsonSupportOne.put("machineSerialNumber",it.machineSerialNumber)
                }
                if(it.videos.isNotEmpty()){
                    jsonSupportOne.put("videos",it.videos)
                }
                jsonSupportOne.put("numberofUnits",it.numberofUnits)
                jsonSupportContextData.put(jsonSupportOne)
            }
            jsonRequest.put("supportContextDatas", jsonSupportContextData)
            val jsonString = jsonRequest.toString()
            val body = RequestBody.create(SupperortCustomersAPIService.instance.JSONMediaType, jsonString)
            val request = Request.Builder()
                .url(builtURL)
                .addHeader("Authorization", "Bearer ${(AuthService().getToken(context))}")
                .post(body)
                .build()
            // A network failure inside execute becomes a null response, which the later check
            // reports as false rather than null.
            try {
                SupperortCustomersAPIService.instance.client.newCall(request).execute()
            }catch (e: Exception){
                null
            }
        }
        val response: Response?
        try{
            response = returnedData.await()
        }catch (e: Exception){
            completion(null)
            return@coroutineScope
        }
        try {
            if(response == null || !response.isSuccessful) {
                response?.close()
                completion(false)
                return@coroutineScope
            }
            // string() reads and closes the body. Wrapping it in JSONObject first makes a reply
            // that is not a JSON object throw into the catch below, which reports null.
            val responseString = response.body?.string()
            val responseJSONObject = JSONObject(responseString)
            // The anonymous TypeToken keeps the generic Boolean? argument, so Gson can build
            // PublicAPIModel<Boolean?> instead of an untyped map.
            val gsonResponse = Gson().fromJson<PublicAPIModel<Boolean?>>(responseJSONObject.toString(),  object : TypeToken<PublicAPIModel<Boolean?>>() {}.getType())
            Log.d("TAG sus",gsonResponse.code.toString())
            Log.d("TAG mess",gsonResponse.message)
            completion(gsonResponse.success)
        } catch (e: Exception) {
            completion(null)
            return@coroutineScope
        }
    }
}
