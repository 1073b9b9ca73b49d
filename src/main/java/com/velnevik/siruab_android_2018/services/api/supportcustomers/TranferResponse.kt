/*
 * Posts a transfer response for the given identifiers and reports the outcome through a boolean
 * callback. The request is made by transferIssuesRequest inside an async child of the receiver
 * scope. This function awaits that result, parses the body as a PublicAPIModel and passes on its
 * success flag.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Response
import org.json.JSONObject

// HTTP
internal suspend fun CoroutineScope.tranferResponseWork(idList: ArrayList<String>, positionGuid: String, tran: String, context: Context, callback: (success: Boolean) -> Unit){
    val url : HttpUrl
    val response : Response?
    try {
        // If the combined address does not parse, the function returns without ever invoking the
        // callback.
        url = (SirubaURLs.baseUrl+SirubaURLs.tranferResponse).toHttpUrlOrNull()?:return
        val task = async {
            transferIssuesRequest(url, idList,positionGuid,tran,context)
        }
        response = task.await()
    }
    catch (error : Exception) {
        callback(false)
        return
    }
    try {
        if(response != null && response.isSuccessful) {
            val string = response.body?.string()
            val result = JSONObject(string)
            val model = Gson().fromJson<PublicAPIModel<Any>>(result.toString(), object : TypeToken<PublicAPIModel<Any>>() {}.type)
            // Only the envelope's success flag is read; the payload is typed Any and not used.
            callback(model.success)
        }
        else {
            response?.close()
            callback(false)
        }
    }
    catch (error : Exception) {
        callback(false)
    }

}
