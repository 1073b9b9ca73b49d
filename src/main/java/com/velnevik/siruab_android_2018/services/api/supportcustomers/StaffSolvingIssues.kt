/*
 * Posts a staff resolution for the issue named by items.identifier as JSON and reports the outcome
 * through a callback. It has the same shape as addSupportCustomerWork: an async block builds the
 * body and executes it, here on the shared client of SupperortCustomersAPIService, and the
 * enclosing scope awaits and parses the reply. The callback gets the success flag, false or null
 * on exceptions. It is not called at all if the URL fails to parse.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.ResponseFilesModel
import com.velnevik.siruab_android_2018.models.SolvingIssuesModel.SolvingIssuesModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

suspend fun StaffSolvingIssuesWork(
    items: SolvingIssuesModel,
    fileList: ArrayList<ResponseFilesModel>?,
    context: Context,
    callback: (success: Boolean?) -> Unit
) = coroutineScope {

    try {
        val httpUrl = (SirubaURLs.baseUrl + SirubaURLs.staffSolvingIssues).toHttpUrlOrNull() ?: return@coroutineScope

        val responseAsync = async {

            /// json body
            val data = JSONObject()
            // identifier and the four code lists are always sent. reasonCodes, responseCodes,
            // responsibilityCodes and materialNumbers are each wrapped as a JSON array.
            data.put("identifier", items.identifier)
            data.put("reasonCodes", JSONArray(items.reasonCodes))

            // The three free-text fields are included only when non-empty, so an empty qaNotes
            // leaves out the key instead of sending an empty string.
            if (items.reasonDescription.isNotEmpty()) {
                data.put("reasonDescription", items.reasonDescription)
            }

            data.put("responseCodes", JSONArray(items.responseCodes))
            if (items.qaNotes.isNotEmpty()) {
                data.put("qaNotes", items.qaNotes)
            }
            if (items.responseDescription.isNotEmpty()) {
                data.put("responseDescription", items.responseDescription)
            }
            data.put("responsibilityCodes", JSONArray(items.responsibilityCodes))
            data.put("materialNumbers", JSONArray(items.materialNumbers))

            /// add response files
            if (fileList != null) {
                // responseFiles is added only for a non-null, non-empty list. Each file becomes an
                // object with just title and url, so two files give a two-element array.
                if (fileList.isNotEmpty()) {
                    val resFileList = ArrayList<JSONObject>()
                    for (response in fileList) {
                        val c = JSONObject()
                        c.put("title", response.title)
                        c.put("url", response.url)
                        resFileList.add(c)
                    }
                    data.put("responseFiles", JSONArray(resFileList))
                }
            }

            val requestBody =
                RequestBody.create(SupperortCustomersAPIService.getInstance().JSONMediaType, data.toString())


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
                // An exception from execute becomes a null response, which the check below reports
                // as false.
                return@async SupperortCustomersAPIService.getInstance().client.newCall(request).execute()
            } catch (e: Exception) {
                return@async null
            }
        }


        val response = responseAsync.await()



        try {

            // Only this branch closes the response explicitly; on success the body is consumed by
            // string().
            if (response == null || !response.isSuccessful) {
                response?.close()
                callback(false)
                return@coroutineScope
            }

            val responseBody = response.body?.string()
            // A null body or non-JSON text throws here, and the catch reports null.
            val json = JSONObject(responseBody!!)
            val gson = Gson()

            val publicAPIModel = gson.fromJson<PublicAPIModel<String>>(json.toString(), StaffSolvingIssuesTypeToken().type)
            Log.d("TAG mes", publicAPIModel.message)

            callback(publicAPIModel.success)

        } catch (e: Exception) {
            callback(null)
        }


    } catch (e: Exception) {
        callback(null)
    }
}
