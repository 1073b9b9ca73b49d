/*
 * Asks the server to close a case by POSTing {"identifier": identifiers} with the stored bearer
 * token, then reports the outcome through the callback. The request runs in an async child of the
 * caller's scope and is awaited. A 2xx reply yields the parsed success flag; every other outcome
 * that reaches the callback yields false.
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
import org.json.JSONObject

internal suspend fun CoroutineScope.reqClosingCaseWork(identifiers: String, context: Context, callback: (status: Boolean) -> Unit) = run {
    try{
        // toHttpUrlOrNull gives null for an unparsable address, and the let block then skips the
        // request entirely.
        val url = (SirubaURLs.baseUrl + SirubaURLs.reqClose).toHttpUrlOrNull()
        url?.let { nonNullUrl ->
            val reqClosingCaseAsync = this.async (block = {
                val jsonContent = JSONObject()
                jsonContent.put("identifier", identifiers)
                val requestBody = RequestBody.create(SupperortCustomersAPIService.getInstance().JSONMediaType, jsonContent.toString())
                val request = Request.Builder()
                    .url(nonNullUrl)
                    .addHeader("Authorization", "Bearer " + AuthService().getToken(context))
                    .post(requestBody)
                    .build()

                try{
                    return@async SupperortCustomersAPIService.getInstance().client.newCall(request).execute()
                }catch (ex: Exception){
                    // A network failure becomes a null response, so the caller gets false instead
                    // of an exception.
                    return@async null
                }

            })
            try{
                val response = reqClosingCaseAsync.await()
                // The == true check sends a null response down the same branch as a non-2xx status
                // such as 404.
                if (response?.isSuccessful == true){
                    val body = response.body?.string()
                    // Wrapping the body in JSONObject first makes a null or non-object body throw,
                    // landing in the catch below.
                    val jsonObject = JSONObject(body)
                    val gson = Gson()
                    val resultBody = gson.fromJson<PublicAPIModel<Any?>>(jsonObject.toString(), object : TypeToken<PublicAPIModel<Any?>>() {}.type)
                    callback(resultBody.success)
                }else{
                    // Only this branch closes explicitly; on success, string() reads the body and
                    // closes it.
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
