/*
 * Runs a plain GET on the support client against the given URL and returns the response, or null
 * if the call throws.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import okhttp3.HttpUrl

suspend fun fetchReasonCodesRequest(url: HttpUrl): okhttp3.Response? {
    val urlBuilder = url.newBuilder()
    val request = okhttp3.Request.Builder().url(urlBuilder?.build().toString()).build()
    return try {
        SupperortCustomersAPIService.instance.client.newCall(request).execute()
    } catch (e: Exception) {
        null
    }
}
