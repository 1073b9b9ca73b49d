/*
 * Looks up public product info for a barcode and passes the decoded ProductContent, or null, to
 * the callback. The barcode is added as a query parameter to the public product-info URL. The
 * request is built from SupperortCustomersAPIService's request builder and executed synchronously
 * on its client. Every failure ends in callback(null): an unparsable URL, a thrown call, a non-2xx
 * status, success false, or a parse exception.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.productModels.ProductContent
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

suspend fun CoroutineScope.fetchProductInfoWork(barcode: String, callback: (ProductContent?) -> Unit) {
    try {
        val httpUrl = (SirubaURLs.baseUrl + SirubaURLs.appFetchPublicProductInfo).toHttpUrlOrNull() ?: return callback(null)
        val response = async {
            val url = httpUrl.newBuilder()
            url?.addQueryParameter("barcode", barcode)
            val request = SupperortCustomersAPIService.instance.request.url(url?.build().toString()).build()
            try {
                return@async SupperortCustomersAPIService.instance.client.newCall(request).execute()
            } catch (e: Exception) {
                return@async null
            }
        }.await()

        response?.let {
            if (it.isSuccessful) {
                // string() reads and closes the body, and a malformed JSON body throws into the
                // outer catch.
                val body = it.body?.string()
                val jsonBody = JSONObject(body)
                val gson = Gson()
                val objectResp = jsonBody.toString()
                val respCodes: PublicAPIModel<ProductContent> = gson.fromJson(objectResp, ProductInfoTypeToken().type)
                if (respCodes.success) {
                    callback(respCodes.content)
                } else {
                    callback(null)
                }
            } else {
                it.close()
                callback(null)
            }
        } ?: callback(null)
    } catch (e: Exception) {
        callback(null)
    }
}
