/*
 * Posts one case identifier, wrapped as a one-element "identifiers" JSON array, with a bearer
 * token from AuthService, on the shared SupperortCustomersAPIService client. load blocks while the
 * call runs and returns the raw Response, which the caller must close, or null if the call threw.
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

internal class ClosingCaseRequest(private val url: HttpUrl, private val identifiers: String, private val context: Context) {
    fun load(): Response? {
        val bodyContent = JSONObject()
        // Identifier "42" yields the body {"identifiers":["42"]}.
        bodyContent.put("identifiers", JSONArray(arrayOf(identifiers)))

        val body = RequestBody.create(SupperortCustomersAPIService.getInstance().JSONMediaType, bodyContent.toString())

        val request = Request.Builder().url(url)
                .addHeader("Authorization", "Bearer " + AuthService().getToken(context))
                .post(body)
                .build()

        return try {
            SupperortCustomersAPIService.getInstance().client.newCall(request).execute()
        } catch (ex: Exception) {
            null
        }
    }
}
