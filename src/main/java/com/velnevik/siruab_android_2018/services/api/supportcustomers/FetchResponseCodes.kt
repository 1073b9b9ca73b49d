package com.velnevik.siruab_android_2018.services.api.supportcustomers

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.ReasonCodesModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

/**
 * Runs on Dispatchers.IO and calls back on that thread. Every failure reports null, but a URL that
 * does not parse returns without calling back at all.
 */
internal suspend fun fetchResponseCodesWork(callback: (content: ArrayList<ReasonCodesModel>?) -> Unit) = withContext(Dispatchers.IO) {
    try {
        //Building url begin
        val url = SirubaURLs.baseUrl.plus(SirubaURLs.fetchResponseCodes).toHttpUrlOrNull() ?: return@withContext
        //Building url end

        //Sending request begin
        val deferred = async {
            val urlBuilder = url.newBuilder()

            val request = okhttp3.Request.Builder().url(urlBuilder.build().toString()).build()

            try {
                // execute() blocks the IO thread until the reply arrives; a network exception is
                // turned into a null response.
                SupperortCustomersAPIService.instance.client.newCall(request).execute()
            } catch (e: Exception) {
                null
            }
        }
        val response = deferred.await()
        //Sending request end

        if (response == null) {
            callback(null)
            return@withContext
        }

        //When error retrieving data from the server begin
        if (!response.isSuccessful) {
            response.close()
            callback(null)
            return@withContext
        }
        //When error retrieving data from the server end

        //Adding the response body into a json begin
        val string = response.body?.string()
        // The body can be read only once. Anything that is not a JSON object throws here and is
        // caught below.
        val json = JSONObject(string)
        //Adding the response body into a json end

        //Return data begin
        val gson = Gson()

        // Response codes share ReasonCodesModel. The TypeToken subclass keeps the element type, so
        // Gson does not fall back to maps.
        val publicApiModel = gson.fromJson<PublicAPIModel<ArrayList<ReasonCodesModel>>>(
            json.toString(),
            object : TypeToken<PublicAPIModel<ArrayList<ReasonCodesModel>>>() {}.type
        )

        if (publicApiModel.success)
            callback(publicApiModel.content)
        else
            callback(null)

        //Return data end
    } catch (ignored: Exception) {
        callback(null)
    }
}
