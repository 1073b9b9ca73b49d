/*
 * Sends a list of identifiers to the staff-processing endpoint and turns the server's answer into
 * a single Boolean for the callback. The request is built and executed in an async child of the
 * receiver scope, and the result is awaited before parsing. The reply is decoded as a
 * PublicAPIModel carrying an outStaffModel, but only its success flag reaches the caller. Network
 * failures, non-2xx statuses and malformed bodies all produce false.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.outStaffModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun CoroutineScope.staffProcessWork(items: ArrayList<String>, context: Context, callback: (status: Boolean) -> Unit)  = run {
    try{
        // A null result from toHttpUrlOrNull makes the let block skip the request.
        val url = (SirubaURLs.baseUrl + SirubaURLs.appStaffProcessing).toHttpUrlOrNull()
        url?.let { nonNullUrl ->
            val staffProcessAsync = this.async (block = {
                val jsonContent = JSONObject()
                val identifiers = JSONArray(items)
                jsonContent.put("identifiers", identifiers)
                val requestBody = RequestBody.create(SupperortCustomersAPIService.getInstance().JSONMediaType, jsonContent.toString())
                val request = Request.Builder()
                    .url(nonNullUrl)
                    .addHeader("Authorization", "Bearer " + AuthService().getToken(context))
                    .post(requestBody)
                    .build()

                try{
                    // Any exception from the blocking call is turned into null instead of
                    // propagating out of the async block.
                    return@async SupperortCustomersAPIService.getInstance().client.newCall(request).execute()
                }catch (ex: Exception){
                    // Returning null sends the flow to the else branch after await, giving
                    // callback(false).
                    return@async null
                }

            })
            try{
                val response = staffProcessAsync.await()
                // isSuccessful covers codes 200 through 299; a 500, for example, takes the else
                // branch.
                if (response?.isSuccessful==true){
                    val body = response.body?.string()
                    val jsonObjects = JSONObject(body)
                    val gson = Gson()
                    // The anonymous TypeToken keeps the generic outStaffModel argument, which Gson
                    // would otherwise lose to erasure.
                    val resultBody = gson.fromJson<PublicAPIModel<outStaffModel?>>(jsonObjects.toString(), object : TypeToken<PublicAPIModel<outStaffModel?>>() {}.type)
                    callback(resultBody.success)
                }else{
                    response?.close()
                    callback(false)
                }
            }catch (e: Exception){
                callback(false)
            }
        }
    }catch (ex: Exception){
        // Catches failures outside the awaited part, such as building the URL, so they also report
        // false.
        callback(false)
    }
}
