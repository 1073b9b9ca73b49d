/*
 * Sends the chosen identifiers, a position GUID and an optional description as a JSON POST, then
 * reports through a boolean callback whether the server's envelope says success. The blocking call
 * runs inside an async child of the receiver scope, and the caller suspends on its result. A
 * network failure inside the child becomes a null response, which is reported as false.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.TransferIssuesDataModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

// HTTP
internal suspend fun CoroutineScope.transferIssuesWork(idList: Array<String>, positionGuid: String, tran: String, context: Context,  callback: (success: Boolean) -> Unit) {

    val url : HttpUrl
    val response : Response?
    try
    {
        // An address that does not parse returns early, and the callback is never called.
        url = (SirubaURLs.baseUrl+SirubaURLs.appTransferIssues).toHttpUrlOrNull()?:return
        val task = async {

            val bodyParams = JSONObject()
            val ids = JSONArray(idList)
            bodyParams.put("identifiers", ids)
            bodyParams.put("positionGuid", positionGuid)
            // An empty description leaves the key out of the body, so tran = "" sends only
            // identifiers and positionGuid.
            if(tran.isNotEmpty())
                bodyParams.put("transferOrderDescription", tran)

            val body = RequestBody.create(SupperortCustomersAPIService
                    .getInstance()
                    .JSONMediaType, bodyParams.toString())
            val request = okhttp3.Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer " + AuthService().getToken(context))
                    .post(body)
                    .build()
            try {
                SupperortCustomersAPIService.getInstance().client.newCall(request).execute()
            }
            catch (ex : Exception) {
                // Catching here makes the deferred yield null instead of throwing, so await
                // completes normally and the else branch reports false.
                null
            }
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
            // Any exception while reading or parsing the body is caught below and reported as
            // false.
            val result = JSONObject(string)
            val model = Gson().fromJson<PublicAPIModel<TransferIssuesDataModel>>(result.toString(), object : TypeToken<PublicAPIModel<TransferIssuesDataModel>>() {}.type)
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
