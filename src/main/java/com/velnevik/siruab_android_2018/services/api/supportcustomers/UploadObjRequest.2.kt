package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.UploadObjectsModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import org.json.JSONObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 惜問題協助客戶，上傳多圖、多影片
 */
suspend fun CoroutineScope.uploadObjRequest(service: SupperortCustomersAPIService, photo: ArrayList<*>, videoList: ArrayList<*>, context: Context, callback: (ArrayList<String>?) -> Unit)  {

    (SirubaURLs.baseUrl + SirubaURLs.uploadObjects).toHttpUrlOrNull()?.let { url ->
        try {
            val deferred = async { uploadObjInlinedLet(url, photo, videoList, context) }
            val response = deferred.await()

            if (response != null && response.isSuccessful) {
                val data = response.body?.string()
                val jsonModel = JSONObject(data)
                val gson = Gson()
                val realdata = gson.fromJson<PublicAPIModel>(jsonModel.toString(), object : TypeToken<PublicAPIModel>() {}.type)
                if (realdata.success) {

                    val filenames = ArrayList<String>()
                    (realdata.content as Iterable<UploadObjectsModel>).forEach { item ->
                        if (0 < item.name.length) {
                            filenames.add(item.name)
                        }
                    }
                    callback(filenames)
                } else {
                    callback(null)
                }
            } else {
                callback(null)
            }
        } catch (e: Exception) {
            callback(null)
        }
    }
}
