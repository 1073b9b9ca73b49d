/*
 * Builds and synchronously executes an authorized POST that sends a list of issue identifiers with
 * a position GUID. It returns the OkHttp Response, or null when the call throws. The caller owns
 * the returned Response and must close it.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.velnevik.siruab_android_2018.services.business.AuthService
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

fun transferIssuesRequest(
    url: HttpUrl,
    idList: ArrayList<String>,
    positionGuid: String,
    tran: String,
    context: Context
): Response? {

    val bodyJson = JSONObject()
    bodyJson.put("identifiers", JSONArray(idList))
    bodyJson.put("positionGuid", positionGuid)
    // An empty tran leaves transferOrderDescription out of the body entirely.
    if (tran.isNotEmpty())
        bodyJson.put("transferOrderDescription", tran)

    val body: RequestBody = RequestBody.create(
        SupperortCustomersAPIService.getInstance().JSONMediaType,
        bodyJson.toString()
    )
    val request: Request = Request.Builder()
        .url(url)
        .addHeader("Authorization", "Bearer ${AuthService().getToken(context)}")
        .post(body)
        .build()

    return try {
        // execute() blocks the calling thread, so call this off the main thread.
        SupperortCustomersAPIService.getInstance().client.newCall(request).execute()
    } catch (ex: Exception) {
        null
    }
}
