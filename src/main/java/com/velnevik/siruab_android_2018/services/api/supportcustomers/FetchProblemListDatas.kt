/*
 * Requests the problem list from the server and passes it to the callback. The request runs in an
 * async child that is awaited at once. A successful reply that parses as JSON and has its success
 * flag set delivers its content. Every failure after the URL check delivers null.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context

import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemModel
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.services.api.APIService
import com.velnevik.siruab_android_2018.services.api.SirubaURLs

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Response

import org.json.JSONObject

internal suspend fun getFetchProblemListDatasWork(context: Context, callback: (ArrayList<ProblemModel>?) -> Unit) = coroutineScope {
    var response: Response? = null
    try {
        // If the base and path do not form a valid URL, the function returns without calling the
        // callback.
        val url = "${SirubaURLs.baseUrl}${SirubaURLs.fetchProblemListDatas}".toHttpUrlOrNull() ?: return@coroutineScope
        response = async {
            try {
                val request = APIService.getInstance().gen(url, context, hashMapOf<String, String>())
                // Any exception from building or executing the request becomes a null response,
                // which the check below turns into callback(null).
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
            JSONObject(content).also {
                val model = Gson().fromJson<PublicAPIModel<ProblemDatasModel>>(it.toString(),
                                                                                FetchProblemListDatasTypeToken().type)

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
        // An unsuccessful response is closed here, since its body is never read.
        response?.close()
        callback(null)
    }
}
