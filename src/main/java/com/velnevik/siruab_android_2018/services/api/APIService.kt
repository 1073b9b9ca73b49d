/*
 * Builds authenticated GET requests and holds shared OkHttp clients on one lazily created
 * instance. gen adds each entry of the optional map to the given URL as a query parameter, then
 * sets a bearer Authorization header from AuthService's token for the context.
 */
package com.velnevik.siruab_android_2018.services.api

import android.content.Context
import com.velnevik.siruab_android_2018.services.business.AuthService
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.HashMap
import java.util.concurrent.TimeUnit

open class APIService {
    companion object {
        @get:JvmName("instance")
        val instance: APIService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { APIService() }
        fun getInstance() = instance
    }

    fun gen(url: HttpUrl, context: Context, parameter: HashMap<String, String>?) : Request {
        val builder = Request.Builder()
        val urlBuilder = url.newBuilder()
        if(parameter != null) {
            for (key in parameter.keys) {
                urlBuilder.addQueryParameter(key, parameter[key])
            }
        }
        val newUrl = urlBuilder.build()
        builder.url(newUrl.toString()).get()
        builder.addHeader("Authorization", "Bearer " + AuthService().getToken(context))
        return builder.build()
    }

    val request = Request.Builder()
    val client = OkHttpClient()
    /**
     * A separate client with a three-minute read timeout, while client above keeps OkHttp's
     * defaults.
     */
    val clientReadTimeOut = OkHttpClient.Builder()
            .readTimeout(3, TimeUnit.MINUTES)
            .build()
    val JSONMediaType = "application/json".toMediaTypeOrNull()
}
