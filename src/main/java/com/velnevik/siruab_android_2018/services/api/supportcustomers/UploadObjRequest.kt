package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.velnevik.siruab_android_2018.models.UpFileModel
import com.velnevik.siruab_android_2018.services.business.AuthService
import java.io.File
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response

internal fun uploadObjRequest(url: HttpUrl, photo: ArrayList<UpFileModel>, videoList: ArrayList<UpFileModel>, context: Context, service: SupperortCustomersAPIService): Response? {
    val mBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
    if(photo.count() > 0) {
        photo.forEach {
            // Case-sensitive match after the first character, so "a.jpg" is image/jpg while
            // "a.JPG" or "a.jpeg" is image/png.
            val mediaType =if (it.value.indexOf(".jpg")>0) "image/jpg" else "image/png"
            val body = RequestBody.create(mediaType.toMediaTypeOrNull(), File(it.value))
            // key is the form field name; value is both the file path and the uploaded filename.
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
        // Returns null when the call throws, so callers must handle a missing response.
        return service.client.newBuilder().build().newCall(request).execute()
    }
    catch (error : Exception) {
        return null
    }
}
