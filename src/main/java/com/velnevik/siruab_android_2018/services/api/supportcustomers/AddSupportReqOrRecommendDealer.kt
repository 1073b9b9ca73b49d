/*
 * Posts the signed-in user's batch of request or recommendation entries to the dealer support
 * endpoint and reports the outcome as a boolean through the callback. The request is built and
 * sent inside an async block that is awaited at once, so the function suspends until the network
 * call finishes. A thrown exception or a missing response becomes false, and a reply with a 2xx
 * status is decoded with Gson into a PublicAPIModel envelope whose success flag is passed on.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.ReqOrRecommendModel
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

suspend fun CoroutineScope.addSupportReqOrRecommendDealerWork(context: Context, list:  ArrayList<ReqOrRecommendModel>, callback: (Boolean) -> Unit) {
    var response: Response?
    try {
        // an unparsable URL ends the call without invoking the callback
        val endpointUrl = (SirubaURLs.baseUrl + SirubaURLs.addSupportCustomerForReqOrRecommendFromDealer).toHttpUrlOrNull() ?: return
        // Exceptions thrown while reading user data, building the JSON or fetching the token
        // surface from await() and reach the catch that reports false.
        response = async {
            val json = JSONObject()
            val userData = AuthService().getUserData(context = context)
            // With org.json, putting a null value removes the key, so a missing user name leaves
            // "customerUserName" out of the body entirely.
            json.put("customerUserName", userData?.userName)
            val jsonarray = JSONArray()
            for(elem: ReqOrRecommendModel in list){
                val jsonobj = JSONObject()
                jsonobj.put("contextDescription", elem.contextDescription)
                jsonobj.put("photos", JSONArray(elem.photos))
                // Photos are always sent, even as an empty array, but the "videos" key is sent
                // only when the entry has at least one video.
                if(!elem.videos.isEmpty()){
                    jsonobj.put("videos",JSONArray(elem.videos))
                }
                jsonarray.put(jsonobj)
            }
            json.put("reqOrRecommendDatas", jsonarray)

            val body = RequestBody.create(SupperortCustomersAPIService.instance.JSONMediaType, json.toString())
            val request: Request = Request.Builder()
                .url(endpointUrl)
                .addHeader("Authorization", "Bearer " + AuthService().getToken(context = context))
                .post(body)
                .build()

            // execute() blocks until the server replies. A network failure becomes null here,
            // which the check below turns into false.
            try {
                SupperortCustomersAPIService.instance.client.newCall(request).execute()
            } catch (ex: Exception) {
                null
            }
        }.await()
    } catch (ex: Exception) {
        return callback(false)
    }

    try {
        if (response != null && response.isSuccessful) {
            // string() consumes the body. Anything that is not a JSON object throws and is
            // reported as false by the catch.
            val obj = JSONObject(response.body?.string())
            val gson = Gson()
            val item = gson.fromJson<PublicAPIModel<Unit>>(obj.toString(), AddSupportReqOrRecommendDealerTypeToken().type)
            // A 2xx reply whose envelope says success false still reports false.
            callback(item.success)
        } else {
            // Closing releases the connection of a non-2xx reply. A null response is skipped by
            // the safe call.
            response?.close()
            callback(false)
        }
    } catch (ex: Exception) {
        callback(false)
    }

}
