/*
 * Sends a blocking request to the given URL through APIService's client and returns the response,
 * or null when the call throws.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.velnevik.siruab_android_2018.services.api.APIService
import okhttp3.HttpUrl
import okhttp3.Response

internal fun fetchProblemListDatasRequest(url: HttpUrl, context: Context): Response? {
    val request = APIService.instance.gen(url, context, null)
    return try { APIService.instance.client.newCall(request).execute() } catch (ex: Exception) { null }
}
