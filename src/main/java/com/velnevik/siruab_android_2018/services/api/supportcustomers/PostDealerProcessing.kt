/*
 * Posts the given identifiers to a caller-supplied URL with the stored bearer token and hands back
 * the raw response, or null when the call throws. The caller owns the returned response and must
 * close it or consume its body.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.velnevik.siruab_android_2018.services.business.AuthService
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

fun postDealerProcessing(endpointUrl: HttpUrl, items: ArrayList<String>, context: Context): Response? {
    val json = JSONObject()
    // A list ["a","b"] produces {"identifiers":["a","b"]}.
    json.put("identifiers", JSONArray(items))
    val body = RequestBody.create(SupperortCustomersAPIService.instance.JSONMediaType, json.toString())
    val request: Request = Request.Builder()
        .url(endpointUrl)
        .addHeader("Authorization", "Bearer " + AuthService().getToken(context = context))
        .post(body)
        .build()
    // The call runs synchronously and blocks the calling thread until the reply arrives.
    return try {
        SupperortCustomersAPIService.instance.client.newCall(request).execute()
    } catch (ex: Exception) {
        null
    }
}
