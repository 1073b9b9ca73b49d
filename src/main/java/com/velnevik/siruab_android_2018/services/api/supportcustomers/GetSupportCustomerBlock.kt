/*
 * Fetches support-customer data and hands the callback either the parsed content on success or
 * null on any failure. load is an extension on CoroutineScope: it runs the blocking HTTP call,
 * built by APIService.gen, in an async child and awaits it at once, so it suspends until the
 * response arrives.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.supportCustomerModels.SupportCustomer
import com.velnevik.siruab_android_2018.services.api.APIService
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

internal class GetSupportCustomerBlock(private val context: Context, private val callback: (Any?) -> Unit) {
    suspend fun CoroutineScope.load() {
        try {
            // A URL that cannot be parsed reports null and stops.
            val url = (SirubaURLs.baseUrl + SirubaURLs.supportCustomers).toHttpUrlOrNull() ?: return callback(null)

            val response = async {
                try {
                    val request = APIService.getInstance().gen(url, this@GetSupportCustomerBlock.context, null)
                    APIService.getInstance().client.newCall(request).execute()
                } catch (ex: Exception) {
                    null
                }
            }.await()

            if (response?.isSuccessful == true) {
                val str = response.body?.string()
                // Parsing through JSONObject first rejects any body that is not a JSON object;
                // that exception, like a Gson failure, reaches the outer catch and reports null.
                val json = JSONObject(str)
                val gson = Gson()
                val data = gson.fromJson<SupportCustomer>(json.toString(), object: TypeToken<SupportCustomer>() {}.type)
                if (data.success) {
                    callback(data.content)
                } else {
                    callback(null)
                }
            } else {
                // Only this path closes the response explicitly; the success path relies on
                // string() consuming the body.
                response?.close()
                callback(null)
            }
        } catch (ex: Exception) {
            callback(null)
        }
    }
}
