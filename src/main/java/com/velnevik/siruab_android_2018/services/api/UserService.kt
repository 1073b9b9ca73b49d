/*
 * Sends sign-in, banner, password and list requests to the Siruba backend with OkHttp and hands
 * each result to a callback the caller supplies, rather than returning it. Every method follows
 * the same path: it builds the endpoint from SirubaURLs, runs the blocking execute() call inside
 * an async block, awaits it, parses the body with org.json and then Gson, and turns every outcome
 * into a callback value. The two sign-in methods save a successful LoginModel through AuthService,
 * and the password change reads the saved token back from it, so a sign-in has to succeed before
 * that call. Callbacks run on a GlobalScope background thread, not the main thread.
 */
package com.velnevik.siruab_android_2018.services.api

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.BannerModels.BannerModel
import com.velnevik.siruab_android_2018.models.LoginModel
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.RegistModel.ArvindInfoModel
import com.velnevik.siruab_android_2018.services.business.AuthService
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * The methods call through instance rather than this, so the request pieces they use come from the
 * one lazily created object even when a UserService is built with its constructor.
 */
class UserService: APIService() {

    private val logTag = "Debug TAG"

    companion object {
        /**
         * Renaming the JVM getter to instance() keeps it from clashing with the getInstance()
         * function below, which Java callers use.
         */
        @get:JvmName("instance")
        val instance: UserService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UserService()
        }
        fun getInstance() = instance
    }

    private val latch: CountDownLatch = CountDownLatch(1)


    /**
     * Calls callback(true) only when the server answers with success true, after the login data
     * has been stored; an HTTP error, a network error, a body that is not JSON or success false
     * all give false.
     */
    fun signIn(userName:String, passWord:String, context: Context, callback:(Boolean) -> Unit){

        GlobalScope.launch {
            try {
                val url = SirubaURLs.baseUrl + SirubaURLs.login
                val url_clean = url.toHttpUrlOrNull()
                if (url_clean == null) {
                    return@launch
                }
                // Errors from execute() are caught inside the async block and become null, so the
                // response check below handles a network failure and the parent launch is not
                // cancelled.
                val deferred = async  {
                    val json = JSONObject()
                    json.put("username", userName)
                    json.put("password", passWord)
                    val jsonBody = instance.JSONMediaType.let { RequestBody.create(it, json.toString()) }
                    val request = instance.request.url(SirubaURLs.baseUrl + SirubaURLs.login).post(jsonBody).build()

                    try {
                        instance.client.newCall(request).execute()
                    }catch(ex:Exception){
                        null
                    }

                }
                val response = deferred.await()
                if (response != null && response.isSuccessful) {

                    // JSONObject throws on an empty or non-JSON body, and the outer catch turns
                    // that into callback(false).
                    val json = JSONObject(response.body?.string())
                    val gson = Gson()
                    val dataModel = gson.fromJson(json.toString(),
                            LoginModel::class.java)
                    Log.d("TAG-a", "success: " + dataModel.success)
                    if (dataModel.success){
                        AuthService().setSharedPreferences(context, dataModel)
                        callback(true)
                    }else{
                        callback(false)
                    }

                }else{
                    callback(false)
                }

            } catch (ex: Exception) {
                callback(false)
            }
        }
    }

    /**
     * Follows the same path as signIn but posts to the dealer login endpoint.
     */
    fun singInDealer(context: Context, userName:String, passWord:String, callback:(Boolean) -> Unit){
        GlobalScope.launch {
            try {
                val url = SirubaURLs.baseUrl + SirubaURLs.loginDealer
                val url_clean = url.toHttpUrlOrNull()
                if (url_clean == null) {
                return@launch
                }
                val deferred = async  {
                    val json = JSONObject()
                    json.put("username", userName)
                    json.put("password", passWord)
                    val jsonBody = instance.JSONMediaType.let { RequestBody.create(it, json.toString()) }
                    val request = instance.request.url(url_clean).post(jsonBody).build()
                    try {
                        instance.client.newCall(request).execute()
                    }catch(ex:Exception){
                        null
                    }

                }
                val response = deferred.await()
                if (response != null && response.isSuccessful) {
                    val json = JSONObject(response.body?.string())
                    val gson = Gson()
                    val dataModel = gson.fromJson(json.toString(),
                            LoginModel::class.java)

                    // A dealer sign-in also needs a non-empty token, so a success flag with an
                    // empty token gives false and nothing is stored.
                    if (dataModel.success && dataModel.token.count() > 0){
                        AuthService().setSharedPreferences(context, dataModel)
                        callback(true)
                    }else{
                        callback(false)
                    }

                }else{
                    callback(false)
                }

            } catch (ex: Exception) {
                callback(false)
            }
        }
    }

    /**
     * Gives the caller null for every failure case, including an invalid URL, so a null result
     * cannot tell a network error apart from a server refusal.
     */
    fun fetchBanner(callback: (ArrayList<BannerModel>?) -> Unit) {
        GlobalScope.launch {
            try {
                val url = SirubaURLs.baseUrl + SirubaURLs.fetchAllBanner
                val url_clean = url.toHttpUrlOrNull()

                if (url_clean == null ) {
                    callback(null)
                    return@launch
                }

                // The URL goes through newBuilder() with no query parameters added, so the request
                // targets exactly the parsed endpoint.
                val deferred = async {
                    val urlQueryBuilder = url_clean.newBuilder()
                    val req = APIService.instance.request.url(urlQueryBuilder.build().toString()).build()

                    try {
                        APIService.instance.client.newCall(req).execute()
                    } catch (ex:Exception) {
                        null
                    }
                }

                val response = deferred.await()

                if (response != null && response.isSuccessful) {

                    val json = JSONObject(response.body?.string())
                    val gson = Gson()
                    // The anonymous TypeToken subclass keeps the nested generic type at runtime so
                    // that Gson can build BannerModel items and not untyped maps.
                    val dataModel = gson.fromJson<PublicAPIModel<ArrayList<BannerModel>>>(json.toString(),
                            object : TypeToken<PublicAPIModel<ArrayList<BannerModel>>>() {}.type)
                    if (dataModel.success) {
                        callback(dataModel.content)
                    } else {
                        callback(null)
                    }
                } else {
                    callback (null)
                }
            } catch (ex: Exception) {
                callback(null)
            }
        }
    }

    /**
     * On success the message is always the literal "success"; when the server refuses the change,
     * its content string is passed on so the caller can show it.
     */
    fun editPersonalPassword(context: Context, oldPW:String, newPW:String, callback: (Boolean, String?) -> Unit) {
        GlobalScope.launch {
            try {

                val url = SirubaURLs.baseUrl + SirubaURLs.appEditPersonalPassword
                val url_clean = url.toHttpUrlOrNull()
                if (url_clean == null) {
                    return@launch
                }

                // Not a child of this launch: a failed call reaches the catch below through await()
                // and does not fail the launch as well.
                val deferred = GlobalScope.async{
                    val json = JSONObject()
                    json.put("oldPassword", oldPW)
                    json.put("newPassword", newPW)

                    val jsonBody =  instance.JSONMediaType.let { RequestBody.create(it, json.toString()) }
                    // A fresh Request.Builder is used here so that only this request carries the
                    // Authorization header holding the token stored at sign-in.
                    val request = Request.Builder()
                            .url(url_clean)
                            .addHeader("Authorization", "Bearer " + AuthService().getToken(context))
                            .post(jsonBody)
                            .build()

                    instance.client.newCall(request).execute()
                }

                val res = deferred.await()

                // Any non-2xx status gives (false, null), which the caller sees the same way as a
                // thrown error.
                if (!res.isSuccessful) {
                    callback(false, null)
                    return@launch
                }

                val json = JSONObject(res.body?.string())
                val gson = Gson()
                val dataModel = gson.fromJson<PublicAPIModel<String>>(json.toString(),
                        object : TypeToken<PublicAPIModel<String>>() {}.type)

                if (dataModel.success) {
                    callback(true, "success")
                } else {
                    // The content field of PublicAPIModel<String> is taken as the server's reason
                    // for refusing the change.
                    callback(false, dataModel.content)
                }

            } catch (ex: Exception) {
                callback(false, null)
            }
        }
    }

    /**
     * The message passed back comes from the server in both the success and the refusal case; a
     * null message means an HTTP error status, and "ERROR" means something was thrown.
     */
    fun forget(context: Context, account:String, callback: (Boolean, String?) -> Unit) {
        GlobalScope.launch {
            try {

                val url = SirubaURLs.baseUrl + SirubaURLs.appForget
                val url_clean = url.toHttpUrlOrNull()
                if (url_clean == null) {
                    return@launch
                }

                // Not a child of this launch, as in editPersonalPassword.
                val deferred = GlobalScope.async {
                    // The account is passed to gen as a map of form fields; gen builds the request
                    // that is then run.
                    val formData = hashMapOf("account" to account)
                    val req = APIService.instance.gen(url_clean, context, formData)
                    APIService.instance.client.newCall(req).execute()
                }

                val res = deferred.await()
                if (!res.isSuccessful) {
                    callback(false, null)
                    return@launch
                }

                val json = JSONObject(res.body?.string())

                // getBoolean and getString throw if the key is missing, so a reply without success
                // or message reaches the catch and gives (false, "ERROR").
                if (json.getBoolean("success")) {
                    callback(true, json.getString("message"))
                } else {
                    callback(false, json.getString("message"))
                }

            } catch (ex: Exception) {
                // Network errors land here as well, because this async block does not catch them
                // and await() throws them again.
                callback(false, "ERROR")
            }
        }
    }
    /**
     * Every failure gives an empty list, so callers cannot tell an error apart from a server that
     * has no entries.
     */
    fun fetchArvind(callback: (List<ArvindInfoModel>) -> Unit) {
        GlobalScope.launch {
            try {

                val url = SirubaURLs.baseUrl + SirubaURLs.fetchArvind
                val url_clean = url.toHttpUrlOrNull()
                if (url_clean == null) {
                    callback(emptyList())
                    return@launch
                }

                val deferred = async {
                    // No Context parameter is taken here; the application context is used, and
                    // null is passed because this request sends no form data.
                    val req = instance.gen(url_clean, SirubaApp.context, null)
                    try {
                        APIService.instance.client.newCall(req).execute()
                    } catch (ex:Exception) {
                        null
                    }
                }

                val response = deferred.await()

                if (response == null || !response.isSuccessful) {
                    callback(emptyList())
                    return@launch
                }

                val json = JSONObject(response.body?.string())
                val gson = Gson()
                // Gson reads content as a List of ArvindInfoModel through the TypeToken, the same
                // way the banner list is read in fetchBanner.
                val dataModel = gson.fromJson<PublicAPIModel<List<ArvindInfoModel>>>(json.toString(),
                    object : TypeToken<PublicAPIModel<List<ArvindInfoModel>>>() {}.type)

                if (dataModel.success) {
                    callback(dataModel.content)
                } else {
                    callback(emptyList())
                }

            } catch (ex: Exception) {
                callback(emptyList())
            }
        }
    }
}
