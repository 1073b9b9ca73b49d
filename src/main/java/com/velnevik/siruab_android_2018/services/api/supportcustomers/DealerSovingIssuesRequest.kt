/*
 * Submits a dealer's resolution of an issue to the dealer-solving-issues endpoint and reports the
 * outcome through a nullable Boolean callback. dealerSovingIssuesRequest builds the JSON body from
 * the optional fields, attaches a Bearer token and runs the call synchronously, returning null on
 * any exception. dealerSovingIssuesWork awaits that request in async and parses the reply. It
 * reports false for no response or an HTTP error and null for an exception while awaiting or
 * parsing. Otherwise it passes on the reply's success flag.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

fun dealerSovingIssuesRequest(url: HttpUrl, id: String, rsDes: String?, responseIndex: Int?, process: String?, context: Context): Response? {
    val jsonObject = JSONObject()
    jsonObject.put("identifier", id)
    // Each optional field is added only when it is non-null, so omitted values become absent keys
    // rather than JSON nulls.
    rsDes?.let { jsonObject.put("qaNotes", it) }

    responseIndex?.let {
        // A single index is sent as a one-element array, so 3 becomes responseCodes [3].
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

suspend fun CoroutineScope .dealerSovingIssuesWork(id: String,
                                                   rsDes: String?,
                                                   responseIndex: Int?,
                                                   process: String?,
                                                   context: Context,
                                                   callback: (Boolean?) -> Unit){
    try {

        // An unparsable URL returns here without calling the callback.
        val url = "${SirubaURLs.baseUrl}${SirubaURLs.dealerSovingIssues}".toHttpUrlOrNull() ?: return

        val deferred = async {

            return@async dealerSovingIssuesRequest(url,id,rsDes,responseIndex,process,context)

        }

        val response = deferred.await()

        if (response == null || !response.isSuccessful) {
            response?.close()
            callback(false)
            return
        }

        // A null body throws at !!, and the catch below reports it as callback(null).
        val responseJson = JSONObject(response.body?.string()!!)

        // Only the success flag of the parsed model is read.
        val model = Gson().fromJson<PublicAPIModel<Object>>(responseJson.toString(), DealerSovingIssuesTypeToken().type)

        callback(model.success)


    }catch (e:Exception)
    {
        callback(null)
    }
}
