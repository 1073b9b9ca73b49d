/*
 * Posts an array of item strings to the dealer-processing endpoint from a coroutine and reports
 * the outcome through a Boolean callback. The request runs inside async and is awaited at once. A
 * successful body is parsed as a PublicAPIModel of Boolean and its success flag is passed on. A
 * null response, an HTTP error or any exception reports false.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

suspend fun CoroutineScope.dealerProcessingWork(items: Array<String>, context: Context, callback:(Boolean) -> Unit){
    try {
        // An unparsable URL ends here without calling back
        val url = (SirubaURLs.baseUrl + SirubaURLs.appDealerProcessing).toHttpUrlOrNull() ?: return

        val deffer = async {
            try {

                // The spread copies the array into an ArrayList. Any exception thrown by the call
                // becomes a null result instead of escaping the async block.
                postDealerProcessing(url, arrayListOf(*items), context)
            }
            catch (e: Exception){
                null
            }
        }
        try {
            val response = deffer.await()
            if(response != null){
                if(response.isSuccessful){
                    // A body that is not a JSON object throws here and is reported as false by the
                    // catch below.
                    val jsonObject = JSONObject(response.body?.string())
                    val model = Gson().fromJson<PublicAPIModel<Boolean>>(jsonObject.toString(), object: TypeToken<PublicAPIModel<Boolean>>(){}.type)
                    return callback(model.success)
                }
                // Only this branch closes the response; the success branch consumes the body
                // through string().
                response.close()
                return callback(false)
            }
            return callback(false)
        } catch (e: Exception) {

            return callback(false)

        }

    }catch (e: Exception){
        return callback(false)
    }
}
