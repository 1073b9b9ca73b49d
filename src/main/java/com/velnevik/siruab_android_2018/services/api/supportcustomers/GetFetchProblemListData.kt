/*
 * Downloads the problem list through APIService and decodes it with Gson into
 * PublicAPIModel<ArrayList<ProblemModel>>. On success it stores the content through
 * AuthService.setProblemCode and then reports true. The blocking call runs in an async child of
 * the receiver scope and is awaited. A failed call, a non-2xx status, an unsuccessful flag or any
 * exception give false. An unparsable URL returns without calling the callback.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemModel
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.services.api.APIService
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

internal suspend fun CoroutineScope.getFetchProblemListDataWork(context: Context, callback: (success: Boolean) -> Unit)  {
    try {
        val url = (SirubaURLs.baseUrl + SirubaURLs.fetchProblemListDatas).toHttpUrlOrNull() ?: return
        val response = async {
            val request = APIService.instance.gen(url, context, null)
            return@async try { APIService.instance.client.newCall(request).execute() } catch (ex: Exception) { null }
        }.await()

        if (response == null || !response.isSuccessful) {
            response?.close()
            return callback(false)
        }

        val jsonString = JSONObject(response.body?.string()).toString()
        val map = Gson().fromJson<PublicAPIModel<ArrayList<ProblemModel>>>(jsonString, FetchProblemListDatasTypeToken().type)
        if (map.success) {
            // The codes are saved before callback(true), so a caller reacting to true can already
            // read them.
            AuthService().setProblemCode(context, map.content)
            callback(true)
        } else {
            callback(false)
        }
    } catch (e: Exception) {
        callback(false)
    }
}
