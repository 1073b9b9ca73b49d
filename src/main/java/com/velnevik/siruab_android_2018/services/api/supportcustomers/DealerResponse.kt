/*
 * Sends a dealer's response for one identified item to the dealer-response endpoint and reports
 * success through a Boolean callback. Inside async it builds a JSON body and adds a Bearer token
 * from AuthService. It then runs the call synchronously on the shared client of
 * SupperortCustomersAPIService, mapping exceptions to null. The awaited response is parsed with
 * DealerResponseTypeToken and its success flag is passed to the callback. A null response, an HTTP
 * error or any exception reports false.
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
import org.json.JSONObject

suspend fun CoroutineScope.dealerResponseWork(id: String, process: String?, context: Context, callback: (Boolean) -> Unit) {
    try {
        // An unparsable URL ends here without calling back
        val url = (SirubaURLs.baseUrl + SirubaURLs.dealerResponse).toHttpUrlOrNull() ?: return

        val deffer = async {
            val jsonObject = JSONObject()
            jsonObject.put("identifier", id)
            // When process is null, responseDescription is left out entirely, so id "7" with a
            // null process sends only the identifier key.
            if (process != null)
                jsonObject.put("responseDescription", process)

            val jsonMediaType = SupperortCustomersAPIService.instance.JSONMediaType
            val requestBody =
                RequestBody.create(jsonMediaType, jsonObject.toString())
            // The token is read from AuthService on each call, and execute blocks whichever thread
            // runs this async block.
            val request = Request.Builder().url(url).addHeader("Authorization", "Bearer ${AuthService().getToken(context)}").post(requestBody).build()
            return@async try {
                SupperortCustomersAPIService.instance.client.newCall(request).execute()
            }
            catch (e: Exception){
                null
            }
        }
        // The try is an expression whose value is the Unit returned by whichever callback branch
        // ran.
        return@dealerResponseWork try {
            val response = deffer.await()
            if (response != null) {
                if (response.isSuccessful) {
                    val jsonObject = JSONObject(response.body?.string())
                    val model = Gson().fromJson<PublicAPIModel<RRResponseModel>>(
                        jsonObject.toString(),
                        DealerResponseTypeToken().type
                    )
                    callback(model.success)
                }
                else {
                    // Only the failure branch closes the response; the success branch consumes the
                    // body with string().
                    response.close()
                    callback(false)
                }
            } else callback(false)
        }catch (e: Exception){
            callback(false)
        }

    }catch (e: Exception){
        callback(false)
    }
}
