/*
 * POSTs a batch of identifiers to the dealer-processing endpoint and reports whether the server
 * accepted it through a Boolean callback. The request is built and executed in an async child of
 * the caller's scope, then awaited. The reply is parsed as a PublicAPIModel with a nullable String
 * payload, but only its success flag is passed on. Any error along the way becomes false.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun CoroutineScope.roDealerProcessingWork(items: ArrayList<String>, context: Context, callback: (status: Boolean) -> Unit) = run {
    try{
        // If the joined address does not parse, url is null and nothing below runs.
        val url = (SirubaURLs.baseUrl + SirubaURLs.dealerProcessing).toHttpUrlOrNull()
        url?.let { nonNullUrl ->
            val roDealerProcessingAsync = this.async {
                val jsonContent = JSONObject()
                // JSONArray copies the list in order, so ["A", "B"] becomes
                // {"identifiers":["A","B"]}; an empty list sends an empty array.
                val identifiers = JSONArray(items)
                jsonContent.put("identifiers", identifiers)

                // The media type and client come from the shared service singleton, so every call
                // in this package uses the same connection pool.
                val requestBody = RequestBody.create(SupperortCustomersAPIService.getInstance().JSONMediaType, jsonContent.toString())
                val request = Request.Builder()
                    .url(nonNullUrl)
                    .addHeader("Authorization", "Bearer " + AuthService().getToken(context))
                    .post(requestBody)
                    .build()

                try{
                    // execute() blocks the coroutine's thread until the server replies or the call
                    // fails.
                    return@async SupperortCustomersAPIService.getInstance().client.newCall(request).execute()
                }catch (ex: Exception){
                    return@async null
                }

            }

            try{
                // await rethrows anything thrown while building the request, such as from
                // getToken, into the catch below.
                val response = roDealerProcessingAsync.await()
                if (response?.isSuccessful == true){
                    // string() consumes and closes the body, so the body can be read only once.
                    val body = response.body?.string()
                    val jsonObject = JSONObject(body)
                    val gson = Gson()
                    val resultBody = gson.fromJson<PublicAPIModel<String?>>(jsonObject.toString(), object : TypeToken<PublicAPIModel<String?>>() {}.type)
                    callback(resultBody.success)
                }else{
                    // Closing here releases the connection for a non-2xx reply whose body is never
                    // read.
                    response?.close()
                    callback(false)
                }
            }catch (ex: Exception){
                callback(false)
            }

        }
    }catch (ex: Exception){
        callback(false)
    }
}
