/*
 * Fetches the problems of one main context and passes the first decoded entry to the callback. The
 * blocking call runs inside async and is awaited, and transport errors become a null response. An
 * HTTP failure, an unsuccessful payload and any thrown exception all report null.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.supportCustomerProblems.SupportCustomerProblems
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

suspend fun CoroutineScope.fetchContextProblemsWork(
        mainContextId: String,
        context: Context,
        callback: (SupportCustomerProblems?) -> Unit) {

    try {
        val url = "${SirubaURLs.baseUrl}${SirubaURLs.appFetchContextProblems}".toHttpUrlOrNull()
                ?: return callback(null)
        val deferred = async {
            // Prepare the HTTP request object
            val bodyParams = hashMapOf<String, String>()
            bodyParams["mainContextIdentifier"] = mainContextId

            val request = SupperortCustomersAPIService.getInstance().gen(url, context , bodyParams)

            return@async try {
                SupperortCustomersAPIService.getInstance().client.newCall(request).execute()
            } catch (e: Exception) {
                null
            }
        }
        val response = deferred.await()
        if (response != null && response.isSuccessful) {
            val responseJson = JSONObject(response.body?.string()!!)
            // The anonymous TypeToken subclass keeps the nested generic type at runtime, so Gson
            // builds a list of SupportCustomerProblems rather than untyped maps.
            val model = Gson().fromJson<PublicAPIModel<ArrayList<SupportCustomerProblems>>>(responseJson.toString(), object : TypeToken<PublicAPIModel<ArrayList<SupportCustomerProblems>>>() {}.type)
            // Only the first item is returned. An empty list throws at index 0 and ends in
            // callback(null) through the outer catch.
            if (model.success) callback(model.content[0])
            else callback(null)
        } else {
            response?.close()
            callback(null)
        }
    } catch (e: Exception) {
        callback(null)
    }
}
