/*
 * Fetches the country list over HTTP on a background coroutine and hands it to a callback. A lazy
 * singleton exposes the service, and appFetchData builds the URL, runs the blocking call in a
 * nested async, then parses the body as a PublicAPIModel envelope. The callback gets content only
 * when the response and the envelope both report success; otherwise it gets null.
 */
package com.velnevik.siruab_android_2018.services.api.country

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.CountryModel
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.services.api.APIService
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

class CountryAPIService: APIService() {
    companion object {
        /**
         * Renames the JVM getter to instance() so it does not clash with the explicit
         * getInstance() below.
         */
        @get:JvmName("instance")
        val instance: CountryAPIService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, initializer = { CountryAPIService() })
        fun getInstance() = instance
    }

    fun appFetchData(callback: (countries: List<CountryModel>?) -> Unit) {
        GlobalScope.launch {
            try {
                // An unparseable URL ends the coroutine without ever invoking the callback.
                val url = (SirubaURLs.baseUrl + SirubaURLs.countryUrl).toHttpUrlOrNull()
                        ?: return@launch

                val job = async {
                    val urlBuilder = url.newBuilder()

                    val request = request
                            .url(urlBuilder.build().toString())
                            .build()

                    // Network failures become null, so they reach the callback(null) path rather
                    // than the outer catch.
                    try {client.newCall(request).execute()} catch (e: Exception) {null}
                }
                val response = job.await()

                if(response != null && response.isSuccessful){
                    // Malformed or missing JSON throws here and is caught below, giving
                    // callback(null).
                    val jsonObject = JSONObject(response.body?.string())
                    val model = Gson().fromJson<PublicAPIModel<List<CountryModel>>>(jsonObject.toString(),
                            object : TypeToken<PublicAPIModel<List<CountryModel>>>() {}.type)
                    if(model.success) {
                        callback(model.content)
                        return@launch
                    }

                    callback(null)
                    return@launch
                }
                response?.close()
                // Like every callback here, this runs on the GlobalScope worker thread, not the
                // main thread.
                callback(null)

            } catch (ex: Exception) {
                callback(null)
            }
        }
    }
}
