/*
 * Sends a batch of support requests as one JSON POST and reports the outcome through a callback.
 * An async block builds the body from the user, token and items, then executes the call, and the
 * enclosing scope awaits and parses the reply with Gson. The callback gets the server's success
 * flag, false for a missing or unsuccessful response, or null when any step throws. If the URL
 * cannot be built, the function returns without calling the callback.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.SupportContextDatasModel
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

suspend fun addSupportCustomerWork(
    context: Context,
    items: ArrayList<SupportContextDatasModel>,
    callback: (success: Boolean?) -> Unit
) = coroutineScope {

    try {

        val httpUrl = (SirubaURLs.baseUrl + SirubaURLs.appAddSupportCustome).toHttpUrlOrNull() ?: return@coroutineScope

        // The async result is an OkHttp Response, or null when execute throws. A network failure
        // therefore reaches the false branch below rather than the catch blocks.
        val responseAsync = async {

            val data = JSONObject()

            val user = AuthService().getUserData(context)

            data.put("customerUserName", user?.userName)

            val supportContextDatas = JSONArray()


            // Each item becomes one element of supportContextDatas, in list order. barCode and
            // problemType are always sent as arrays, and secondProblemIdentifiers as a nested
            // object.
            for (model in items) {

                val obsModel = JSONObject()
                obsModel.put("barCode", JSONArray(model.barCode))
                obsModel.put("problem", model.problem)
                obsModel.put("problemType", JSONArray(model.problemType))

                // Optional fields are added only when non-empty, so an item with an empty
                // errorCode sends no errorCode key at all.
                if (model.photos.isNotEmpty()){
                    obsModel.put("photos", JSONArray(model.photos))
                }
                obsModel.put("secondProblemIdentifiers", JSONObject(model.secondProblemIdentifiers as Map<*, *>))
                if (model.errorCode.isNotEmpty())
                {
                    obsModel.put("errorCode", model.errorCode)
                }
                if (model.machineSerialNumber.isNotEmpty())
                {
                    obsModel.put("machineSerialNumber", model.machineSerialNumber)
                }
                if (model.videos.isNotEmpty()){
                    obsModel.put("videos", model.videos)
                }
                obsModel.put("numberofUnits", model.numberofUnits)

                supportContextDatas.put(obsModel)

            }


            data.put("supportContextDatas", supportContextDatas)


            Log.d("TAG DATA", data.toString())

            // The media type comes from the shared SupperortCustomersAPIService instance, but the
            // call itself runs on a new OkHttpClient.
            val requestBody =
                RequestBody.create(
                    SupperortCustomersAPIService.getInstance().JSONMediaType,
                    data.toString()
                )

            val request =
                Request.Builder()
                    .url(httpUrl)
                    .addHeader(
                        "Authorization",
                        "Bearer ${AuthService().getToken(context)}"
                    )
                    .post(requestBody)
                    .build()


            try {
                return@async OkHttpClient().newCall(request).execute()
            } catch (e: Exception) {
                return@async null
            }
        }


        val response = responseAsync.await()




        try {

            // A missing response or any non-2xx status is reported as false. The response is
            // closed here because its body is never read on this path.
            if (response == null || !response.isSuccessful) {
                response?.close()
                callback(false)
                return@coroutineScope
            }

            val responseBody = response.body?.string()
            // A null body fails the non-null assertion and non-JSON text fails JSONObject; both
            // land in the catch and yield null.
            val json = JSONObject(responseBody!!)
            val gson = Gson()

            val publicAPIModel = gson.fromJson<PublicAPIModel<String>>(json.toString(), SupportCustomerTypeToken().type)

            Log.d("TAG sus", publicAPIModel.code.toString())
            Log.d("TAG mess", publicAPIModel.message)

            callback(publicAPIModel.success)

        } catch (e: Exception) {
            callback(null)
        }


    } catch (e: Exception) {
        callback(null)
    }
}
