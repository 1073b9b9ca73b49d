/*
 * Sends a staff reply for one identifier, with optional technical and QA descriptions, to the
 * staff-response endpoint and reports the API's success flag through callback. The POST runs in an
 * async child of the receiving scope and is awaited. A successful reply is parsed by Gson through
 * StaffResponseTypeToken into PublicAPIModel<RRResponseModel>. Any exception, a null response or a
 * non-2xx status ends in callback(false).
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.ReqOrRecommendsModels.RRResponseModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.business.AuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

suspend fun CoroutineScope.staffResponseWork(id:String, tecDes:String?, qaDesc:String?, context: Context, callback: (Boolean) -> Unit) {

    var response: Response?

    response = try {

           // An unparseable URL makes the function return without calling callback.
           val url = "${SirubaURLs.baseUrl}${SirubaURLs.staffResponse}".toHttpUrlOrNull()
           if (url!=null){

                   val newRequest = async {

                       val bodyJson = JSONObject()
                       bodyJson.put("identifier", id)
                       // Null descriptions are left out of the body rather than sent as JSON null;
                       // for example, tecDes = "x" and qaDesc = null give
                       // {"identifier":id,"tecDesc":"x"}.
                       if (tecDes!=null)
                           bodyJson.put("tecDesc", tecDes)
                       if (qaDesc!=null)
                           bodyJson.put("qaDesc", qaDesc)

                       val body = RequestBody.create(SupperortCustomersAPIService.getInstance().JSONMediaType, bodyJson.toString())

                       val request = Request.Builder()
                           .url(url)
                           .addHeader("Authorization", "Bearer ${AuthService().getToken(context)}")
                           .post(body)
                           .build()

                      try {
                          // A thrown network error becomes a null response, which the code below
                          // treats as failure.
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
               val bodyString = response.body?.string()

               val json = JSONObject(bodyString)
               val gson = Gson()
               val model : PublicAPIModel<RRResponseModel> = gson.fromJson(json.toString(), StaffResponseTypeToken().type)
               callback(model.success)
               return
           }else{
               // Only the failure path closes here, because on success string() has already
               // consumed and closed the body.
               response?.close()
               callback(false)
           }
       }catch (ex : Exception){
           callback(false)
       }

  }
