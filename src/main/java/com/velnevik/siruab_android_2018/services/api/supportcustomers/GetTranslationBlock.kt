/*
 * Asks the server to translate a piece of text and passes the translated string, or null, to the
 * callback. load must run as an extension within a CoroutineScope. Inside an async child it builds
 * a JSON POST with a bearer token from AuthService and executes it on the shared
 * SupperortCustomersAPIService client, then awaits the result at once. Of the PublicAPIModel
 * reply, only the success flag and translatedText are used.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.TranslationModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

internal class GetTranslationBlock (private val str: String, private val context: Context, private val callback: (String?) -> Unit) {
    suspend fun CoroutineScope.load() {
        try {
            // Unlike the other failures, a URL that cannot be parsed returns without calling the
            // callback, so the caller gets no result at all.
            val url = (SirubaURLs.baseUrl + SirubaURLs.getTranslation).toHttpUrlOrNull() ?: return

            val response = async {
                val bodyContent = JSONObject()
                // Text "hola" yields the body {"queryText":"hola"}.
                bodyContent.put("queryText", str)

                val body = RequestBody.create(SupperortCustomersAPIService.getInstance().JSONMediaType, bodyContent.toString())
                val request = Request.Builder().url(url)
                        .addHeader("Authorization", "Bearer ${AuthService().getToken(context)}")
                        .post(body)
                        .build()

                try {
                    SupperortCustomersAPIService.getInstance().client.newCall(request).execute()
                } catch (ex: Exception) {
                    null
                }
            }.await()

            if (response?.isSuccessful == true) {
                // This local str shadows the constructor's str, so from here on it holds the
                // response text, not the query.
                val str = response.body?.string()
                val json = JSONObject(str)
                val gson = Gson()
                val data = gson.fromJson<PublicAPIModel<TranslationModel>>(json.toString(), object: TypeToken<PublicAPIModel<TranslationModel>>() {}.type)
                if (data.success) {
                    callback(data.content.translatedText)
                } else {
                    callback(null)
                }
            } else {
                response?.close()
                callback(null)
            }
        } catch (ex: Exception) {
            callback(null)
        }
    }
}
