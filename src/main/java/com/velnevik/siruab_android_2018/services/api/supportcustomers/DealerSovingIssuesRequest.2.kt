package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

/**
 * Reports the server's success flag, false on a failed or non-2xx call, and null if anything
 * throws.
 */
suspend fun CoroutineScope .dealerSovingIssuesRequest(id: String,
                                                      rsDes: String,
                                                      responseIndex: Int?,
                                                      process: String,
                                                      context: Context,
                                                      callback: (Boolean?) -> Unit){
    try {

        // An unparsable URL returns without invoking the callback at all.
        val url = "${SirubaURLs.baseUrl}${SirubaURLs.dealerSovingIssues}".toHttpUrlOrNull() ?: return

        val affers = async {

            return@async dealerSovingIssuesCall(url,id,context)

        }

        val response = affers.await()

        if (response == null || !response.isSuccessful) {
            callback(false)
            return
        }

        // A missing body makes the !! throw, which the catch below reports as null.
        val rspbd = JSONObject(response.body?.string()!!)

        val model = Gson().fromJson<PublicAPIModel<Object>>(rspbd.toString(), DealerSovingIssuesTypeToken().type)

        callback(model.success)


    }catch (e:Exception)
    {
        callback(null)
    }
}
