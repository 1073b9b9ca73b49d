/*
 * Posts the support identifier to the ROR endpoint and passes the decoded list to the callback.
 * The blocking call runs in an async child of the receiver scope and is awaited. Parsing happens
 * after the await, and a null response stands for any transport failure.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.ReqOrRecReceiveModel
import com.velnevik.siruab_android_2018.services.api.APIService
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

suspend fun CoroutineScope.fechRORWork (id:String, context: Context, callback: (ArrayList<ReqOrRecReceiveModel>?) -> Unit){

    try {

        val url = "${SirubaURLs.baseUrl}${SirubaURLs.fetchROR}".toHttpUrlOrNull() ?: return

        val deferred = async {

            val bodyParams  = hashMapOf<String,String>( "mainSupportIdentifier" to id)

            val request = APIService.getInstance().gen(url,context,bodyParams)

            // Transport exceptions become null, so they reach the same callback(null) branch as
            // HTTP errors.
            return@async try {
                APIService.getInstance().client.newCall(request).execute()
            }catch (e:Exception){
                null
            }

        }

        val response = deferred.await()

        if (response != null && response.isSuccessful) {


            // A missing body throws at !!, and the outer catch turns that into callback(null).
            val responseJson = JSONObject(response.body?.string()!!)

            val model = Gson().fromJson<PublicAPIModel<ArrayList<ReqOrRecReceiveModel>>>(responseJson.toString(),object : TypeToken<PublicAPIModel<ArrayList<ReqOrRecReceiveModel>>>() {}.type)

            if (model.success)
                callback(model.content)
            else
                callback(null)

        }else
        {
            // An unsuccessful response is closed here because its body is never read. Reading the
            // body with string() closes it in the success branch.
            response?.close()
            callback(null)
        }

    }catch (e:Exception){
        callback(null)
    }

}
