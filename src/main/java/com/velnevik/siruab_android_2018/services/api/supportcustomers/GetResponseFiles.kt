/*
 * Fetches the files tied to one id and hands the decoded ResponseObjFilesModel to the callback, or
 * null on failure. The id is the only parameter of the request that APIService builds. The reply
 * is first checked as a JSON object and then decoded through ResponseFilesTypeToken. Content is
 * passed on only when the reply's success flag is true.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context

import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.ResponseObjFilesModel
import com.velnevik.siruab_android_2018.services.api.APIService
import com.velnevik.siruab_android_2018.services.api.SirubaURLs

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Response

import org.json.JSONObject

internal suspend fun getResponseFilesWork(id: String, context: Context, callback: (ResponseObjFilesModel?) -> Unit) = coroutineScope {
    var response: Response? = null
    try {
        // An unparsable URL ends the call with no callback at all.
        val url = "${SirubaURLs.baseUrl}${SirubaURLs.getResponseFile}".toHttpUrlOrNull() ?: return@coroutineScope
        response = async {
            try {
                val hashMap = hashMapOf<String, String>()
                hashMap["id"] = id
                val request = APIService.getInstance().gen(url, context, hashMap)
                APIService.getInstance().client.newCall(request).execute()
            } catch (e: Exception) {
                null
            }
        }.await()
    } catch (e: Exception) {
        callback(null)
        return@coroutineScope
    }

    if (response != null && response.isSuccessful) {
        try {
            val content = response.body?.string()
            // Parsing into JSONObject first rejects a body that is not a JSON object, and the
            // exception falls into the catch below as callback(null).
            JSONObject(content).also {
                val model = Gson().fromJson<PublicAPIModel<ResponseObjFilesModel>>(it.toString(),
                                                                                    ResponseFilesTypeToken().type)

                if (model.success) {
                    callback(model.content)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            callback(null)
        }
    } else {
        // A non-2xx response is closed before reporting null, because its body is never consumed.
        response?.close()
        callback(null)
    }
}
