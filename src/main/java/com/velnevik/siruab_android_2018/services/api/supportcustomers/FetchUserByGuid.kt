/*
 * Posts a list of identifiers to the user-fetch endpoint with a bearer token and passes the
 * decoded users to a callback. The blocking OkHttp call runs in an async child of the receiver
 * scope and is awaited. The body is then parsed through JSONObject and Gson. A failed call, a
 * non-2xx status, an unsuccessful flag or any exception all give the callback null. An unparsable
 * URL returns without calling the callback at all.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.userGuidModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun CoroutineScope.fetchUserByGuidWork(list: java.util.ArrayList<*>, context: Context, callback: (ArrayList<userGuidModel>?) -> Unit)  {
    try {
        val url = (SirubaURLs.baseUrl + SirubaURLs.fetchUser).toHttpUrlOrNull() ?: return
        val response = async {
            val json = JSONObject()
            // JSONArray(list) wraps each element in order, so a list [id1, id2] is sent as
            // {"identifiers":[id1,id2]}.
            json.put("identifiers", JSONArray(list))

            val body = RequestBody.create(SupperortCustomersAPIService.instance.JSONMediaType, json.toString())

            val request = Request.Builder()
                .url(url)
                .addHeader("Authorization","Bearer ${AuthService().getToken(context)}")
                .post(body)
                .build()

            return@async try { SupperortCustomersAPIService.instance.client.newCall(request).execute() } catch (ex: Exception) { null }
        }.await()
        // A non-2xx response is closed here to free its connection; a successful one is released
        // when body.string() reads it to the end.
        if (response == null || !response.isSuccessful) {
            response?.close()
            return callback(null)
        }

        // Passing the text through JSONObject throws on a body that is not a JSON object, and the
        // outer catch turns that into callback(null).
        val jsonString = JSONObject(response.body?.string()).toString()
        // The UserGuidTypeToken subclass keeps the generic type at runtime, so Gson can build a
        // PublicAPIModel.
        val map = Gson().fromJson<PublicAPIModel<ArrayList<userGuidModel>>>(jsonString, UserGuidTypeToken().type)
        if (map.success) {
            callback(map.content)
        } else {
            callback(null)
        }
    } catch (e: Exception) {
        callback(null)
    }
}
