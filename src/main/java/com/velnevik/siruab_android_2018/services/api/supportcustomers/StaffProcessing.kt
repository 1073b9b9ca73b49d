/*
 * Posts a list of identifiers to the staff-processing endpoint and reports the API's success flag
 * through callback. The POST is built and executed inside an async child of the receiving scope,
 * which is then awaited. A successful reply is parsed by Gson through StaffProcessingTypeToken
 * into PublicAPIModel<outStaffModel>. A thrown exception, a null response or a non-2xx status ends
 * in callback(false).
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.outStaffModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

suspend fun CoroutineScope.staffProcessingWork(items:ArrayList<String>, context: Context, callback: (Boolean) -> Unit) {

    var response: Response?

    response = try {

           // If the joined URL cannot be parsed, toHttpUrlOrNull gives null and the function
           // returns without calling callback.
           val url = "${SirubaURLs.baseUrl}${SirubaURLs.staffProcessing}".toHttpUrlOrNull()
           if (url!=null){

                   val newRequest = async {

                       val bodyJson = JSONObject()
                       bodyJson.put("identifiers", JSONArray(items))

                       val body = RequestBody.create(SupperortCustomersAPIService.getInstance().JSONMediaType, bodyJson.toString())

                       val request = Request.Builder()
                           .url(url)
                           .addHeader("Authorization", "Bearer ${AuthService().getToken(context)}")
                           .post(body)
                           .build()

                      try {
                          // execute() blocks on the scope's dispatcher, and an exception here
                          // yields a null response instead of escaping the async block.
                          return@async SupperortCustomersAPIService.getInstance().client.newCall(request).execute()
                      }catch (ex : Exception){
                          null
                      }
                   }
                   newRequest.await()
           }else
               return

       }catch (ex : Exception){
           callback(false)
           return
       }

       try {

           if (response!= null && response.isSuccessful) {
               // string() reads the whole body and closes it, so the body can be read only once.
               val bodyString = response.body?.string()

               val json = JSONObject(bodyString)
               val gson = Gson()
               val model : PublicAPIModel<outStaffModel> = gson.fromJson(json.toString(), StaffProcessingTypeToken().type)
               callback(model.success)
               return
           }else{
               // Closing here releases the connection for a non-success reply whose body was never
               // read.
               response?.close()
               callback(false)
           }
       }catch (ex : Exception){
           callback(false)
       }

  }
