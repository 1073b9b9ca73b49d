/*
 * Uploads local photo and video files as one multipart form POST and returns the file names the
 * server reports. The suspend overload resolves the upload URL and runs the blocking overload in
 * an async child of the receiver scope. It then unpacks a PublicAPIModel holding a list of
 * UploadObjectsModel, and gives the callback null on any failure.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.UpFileModel
import com.velnevik.siruab_android_2018.models.UploadObjectsModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Builds the form and executes the call on the current thread, returning null instead of throwing
 * when execution fails.
 */
internal fun uploadObjRequest(url: HttpUrl, photo: ArrayList<UpFileModel>, videoList: ArrayList<UpFileModel>, context: Context, service: SupperortCustomersAPIService): Response? {
    val mBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
    if(photo.count() > 0) {
        photo.forEach {
            // "a.jpg" gives index 1 and image/jpg, while a path where ".jpg" is absent or at index
            // 0 is labeled image/png.
            val mediaType =if (it.value.indexOf(".jpg")>0) "image/jpg" else "image/png"
            val body = RequestBody.create(mediaType.toMediaTypeOrNull(), File(it.value))
            // The entry's key becomes the form field name, and its value, the file path, also
            // serves as the part's filename.
            mBuilder.addFormDataPart(it.key, it.value, body)
        }
    }
    if(videoList.count() > 0) {
        videoList.forEach {
            val body = RequestBody.create("video/mp4".toMediaTypeOrNull(), File(it.value))
            mBuilder.addFormDataPart(it.key, it.value, body)
        }
    }
    val request = okhttp3.Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer " + AuthService().getToken(context))
            .post(mBuilder.build())
            .build()
    try {
        // newBuilder().build() gives a client that shares the service client's configuration, used
        // only for this call.
        return service.client.newBuilder().build().newCall(request).execute()
    }
    catch (error : Exception) {
        return null
    }
}

/**
 * 惜問題協助客戶，上傳多圖、多影片
 */
suspend fun CoroutineScope.uploadObjRequest(service: SupperortCustomersAPIService, photo: ArrayList<UpFileModel>, videoList: ArrayList<UpFileModel>, context: Context, callback: (ArrayList<String>?) -> Unit)  {

    (SirubaURLs.baseUrl + SirubaURLs.uploadObjects).toHttpUrlOrNull()?.let { url ->
        try {
            // If the URL does not parse, let skips this block and the callback is never called.
            val deferred = async { uploadObjRequest(url, photo, videoList, context, service) }
            val response = deferred.await()

            if (response != null && response.isSuccessful) {
                val data = response.body?.string()
                val jsonModel = JSONObject(data)
                val gson = Gson()
                val realdata = gson.fromJson<PublicAPIModel<ArrayList<UploadObjectsModel>>>(jsonModel.toString(), object : TypeToken<PublicAPIModel<ArrayList<UploadObjectsModel>>>() {}.type)
                if (realdata.success) {

                    val filenames = ArrayList<String>()
                    realdata.content.forEach { item ->
                        if (0 < item.name.length) {
                            // Empty names are dropped, so the list can be shorter than the
                            // content, or empty, yet still non-null.
                            filenames.add(item.name)
                        }
                    }
                    callback(filenames)
                } else {
                    callback(null)
                }
            } else {
                response?.close()
                callback(null)
            }
        } catch (e: Exception) {
            callback(null)
        }
    }
}
