/*
 * Sends a problem id to the fetch-problem endpoint and passes the decoded problem, or null, to the
 * callback. APIService.instance.gen builds the request from the URL, the context and a map holding
 * the id. The call then runs synchronously on APIService's client inside an async block that is
 * awaited at once. A successful body is parsed by Gson into PublicAPIModel<ProblemModel>, and the
 * callback gets its content only when success is true.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemModel
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.services.api.APIService
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

suspend fun CoroutineScope.fetchProblemWork(id: String, context: Context, callback: (ProblemModel?) -> Unit) {
    try {
        // If the joined URL does not parse, the function returns without ever calling callback.
        val url = (SirubaURLs.baseUrl + SirubaURLs.fetchProblem).toHttpUrlOrNull() ?: return

        // A thrown network error becomes null here, and the elvis branch below turns that into
        // callback(null).
        val responeFetchProblem = async {
            val dataRequest = HashMap<String, String>()
            dataRequest.put("id", id)
            val reques = APIService.instance.gen(url, context, dataRequest)
            try {
                return@async APIService.instance.client.newCall(reques).execute()
            } catch (e: Exception) {
                return@async null
            }
        }.await()

        responeFetchProblem?.let {
            if (it.isSuccessful) {
                val body = it.body?.string()
                val jsonBody = JSONObject(body)
                val gson = Gson()
                val objectResp = jsonBody.toString()
                val respCodes: PublicAPIModel<ProblemModel> =
                    gson.fromJson(objectResp, FetchProblemTypeToken().type)
                if (respCodes.success) {
                    callback(respCodes.content)
                } else {
                    callback(null)
                }
            } else {
                it.close()
                callback(null)
            }
        } ?: callback(null)
    } catch (e: Exception) {
        callback(null)
    }
}
