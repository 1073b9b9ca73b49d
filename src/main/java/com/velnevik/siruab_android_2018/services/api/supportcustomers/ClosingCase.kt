/*
 * Asks the server to close one support case and reports the outcome as a boolean through the
 * callback. The case's string is wrapped in a one-element "identifiers" array and posted with the
 * stored bearer token inside an awaited async block. A thrown exception or a missing or non-2xx
 * response yields false. Otherwise the envelope's success flag decides the result.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.ClosingCaseModel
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

suspend fun CoroutineScope.closingCaseWork(identifiers: String, context: Context, callback: (Boolean) -> Unit) {
    var response: Response?
    try {
        // an unparsable URL ends the call without invoking the callback
        val endpointUrl = (SirubaURLs.baseUrl + SirubaURLs.closingCase).toHttpUrlOrNull() ?: return
        response = async {
            val json = JSONObject()
            // Wraps the single string as an array, so identifiers "A1" produces
            // {"identifiers":["A1"]}.
            json.put("identifiers", JSONArray(arrayOf(identifiers)))
            val body = RequestBody.create(SupperortCustomersAPIService.instance.JSONMediaType, json.toString())
            val request: Request = Request.Builder()
                .url(endpointUrl)
                .addHeader("Authorization", "Bearer " + AuthService().getToken(context = context))
                .post(body)
                .build()

            try {
                // A network failure becomes null rather than an exception, so it takes the else
                // branch below.
                SupperortCustomersAPIService.instance.client.newCall(request).execute()
            } catch (ex: Exception) {
                null
            }
        }.await()
    } catch (ex: Exception) {
        // Failures while building the body or reading the token end here, before any response
        // exists.
        return callback(false)
    }

    try {
        if (response != null && response.isSuccessful) {
            val obj = JSONObject(response.body?.string())
            val gson = Gson()
            // The ClosingCaseModel payload is parsed but only the success flag is used.
            val item = gson.fromJson<PublicAPIModel<ClosingCaseModel>>(obj.toString(), object : TypeToken<PublicAPIModel<ClosingCaseModel?>?>() {}.type)
            callback(item.success)
        } else {
            // Releases a non-2xx response. A null response needs no closing.
            response?.close()
            callback(false)
        }
    } catch (ex: Exception) {
        callback(false)
    }

}
