/*
 * Retrieves the support contexts for one case and passes the list to the callback, or null when
 * anything fails. Here an invalid URL also reports null. The reply is decoded straight into
 * SupportContext through SupportContextTypeToken rather than into a PublicAPIModel wrapper. Its
 * success flag decides whether the content list is delivered.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context

import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContext
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextContentModel
import com.velnevik.siruab_android_2018.services.api.APIService
import com.velnevik.siruab_android_2018.services.api.SirubaURLs

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Response

import org.json.JSONObject

/**
 * Looks up the support contexts of the case whose identifier is sent as mainSupportIdentifier.
 */
internal suspend fun getSupportContextsWork(mainSupportIdentifier: String, context: Context, callback: (ArrayList<SupportContextContentModel>?) -> Unit) =
        coroutineScope {
            var response: Response? = null
            try {
                val url = "${SirubaURLs.baseUrl}${SirubaURLs.supportContext}".toHttpUrlOrNull() ?: run {
                    callback(null)
                    return@coroutineScope
                }
                response = async {
                    val hashMap = hashMapOf<String, String>()
                    hashMap["mainSupportIdentifier"] = mainSupportIdentifier
                    // Building the request sits outside the inner try, so only a failure of
                    // execute() is turned into a null response.
                    val request = APIService.getInstance().gen(url, context, hashMap)
                    try {
                        APIService.getInstance().client.newCall(request).execute()
                    } catch (e: Exception) {
                        null
                    }
                }.await()
            } catch (e: Exception) {
                callback(null)
                return@coroutineScope
            }

            if (response != null && response.isSuccessful) {
                try {
                    val content = response.body?.string()
                    // The body is parsed as a JSON object first, so an empty or malformed reply
                    // throws here and is reported as null.
                    JSONObject(content).also {
                        val model = Gson().fromJson<SupportContext>(it.toString(),
                                                                    SupportContextTypeToken().type)

                        if (model.success) {
                            callback(model.content)
                        } else {
                            callback(null)
                        }
                    }
                } catch (e: Exception) {
                    callback(null)
                }
            } else {
                // Any response outside 200 to 299 is closed before null is reported, because its
                // body is not read.
                response?.close()
                callback(null)
            }
        }
