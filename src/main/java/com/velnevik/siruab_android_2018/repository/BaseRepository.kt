/*
 * Builds authenticated OkHttp requests and runs them as RxJava observables that emit the response
 * body as JSON text. Each generator method attaches a bearer token read through AuthService and
 * returns a Request. createRequestUseJson executes that request on the IO dispatcher inside a
 * coroutine, checks the status, and re-serializes the body as a JSON object or, failing that, as a
 * JSON array. Subclasses such as CountryRepository add a module path to baseUrl and chain on the
 * emitted string.
 */
package com.velnevik.siruab_android_2018.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.services.business.AuthService
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import com.velnevik.siruab_android_2018.services.api.serverUrl
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class BaseRepository {
    companion object {
        /**
         * Created once, on first access, under a lock. createRequestUseJson calls through this
         * instance's client, so every subclass shares one OkHttpClient.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BaseRepository()
        }
        private val UTF_8 = Charset.forName("UTF-8")
    }

    val client =  OkHttpClient()
    val baseUrl = serverUrl("https://api.example/webapi2018/api/")
    public val MEDIA_TYPE = "application/json".toMediaTypeOrNull();


    /**
     * Emits at most one string and then completes. A failed call, a non-2xx status or a body that
     * is neither an object nor an array reaches onError instead. An empty or missing body emits
     * nothing and signals no completion.
     */
    fun createRequestUseJson(request: Request): Observable<String> = Observable.create<String> {

        GlobalScope.launch {

            try{
                val deferred = async (Dispatchers.IO) {
                    try {
                        // A network exception becomes null here, so the check below reports it as
                        // an unsuccessful response with a null code.
                        BaseRepository.instance.client.newCall(request).execute()
                    } catch (e: Exception) {
                        null
                    }
                }

                val response = deferred.await();

                if (response == null || !response.isSuccessful)
                {
                    // The response is closed before throwing because its body is never read on
                    // this path.
                    response?.close()
                    throw RuntimeException("Response is not Successful, ${response?.code}")
                }

                val s = response.body?.string()

                if (s?.isNotEmpty() == true)
                {
                    // Parsing and re-serializing yields compact JSON text. For example, the body
                    // "[1, 2]" fails as an object and is emitted as "[1,2]". A JSONException from
                    // the array parse falls through to the outer catch.
                    try {
                        val jsonObj = JSONObject(s)
                        it.onNext(jsonObj.toString())
                    }catch (je:JSONException)
                    {
                        val array = JSONArray(s);

                        it.onNext(array.toString())
                    }

                    it.onComplete()
                }
            }
            catch (e: Exception)
            {
                it.onError(e);
                it.onComplete()
            }

        }
    }.compose(applySchedulers())


    /**
     * Deserializes the whole string as a single clazz instance and wraps that one result in a
     * list.
     */
    fun <T> parse(s: String, clazz: Class<T>):List<T>? =
        listOf<T>(Gson().fromJson(s, clazz));


    /**
     * Each map entry becomes a top-level key of the JSON object sent as the POST body.
     */
    fun generatorPOSTRequest(params :Map<String,Any?>, it: HttpUrl, context: Context): Request {
        val jsonObj = JSONObject()


        params.entries.forEach {
            jsonObj.put(it.key, it.value)
        }
        val body = RequestBody.create(MEDIA_TYPE, jsonObj.toString())
        return Request.Builder()
            .addHeader("Authorization", "Bearer ${AuthService().getToken(SirubaApp.mInstance)}")
            .url(it)
            .post(body)
            .build()
    }


    /**
     * The string is sent exactly as given, under the JSON media type, with no parsing or
     * validation here.
     */
    fun generatorPOSTRequest(jsonObject :String, it: HttpUrl, context: Context): Request {

        val body = jsonObject.toRequestBody(MEDIA_TYPE)
        return Request.Builder()
            .addHeader("Authorization", "Bearer ${AuthService().getToken(SirubaApp.mInstance)}")
            .url(it)
            .post(body)
            .build()
    }

    /**
     * Throws a NullPointerException if url does not parse as an HTTP or HTTPS URL. When params is
     * non-null, the builder percent-encodes each entry as a query parameter.
     */
    fun  generatorGetRequest(params :Map<String,String>? = null,url:String,context: Context): Request {

        val url = url.toHttpUrlOrNull()!!;

        val builder =  url.newBuilder()

        if(params != null)
        {
            params.entries.forEach {
                builder.addQueryParameter(it.key, it.value)
            }
        }


        return Request.Builder()
            .url(builder.build())
            .addHeader("Authorization", "Bearer ${AuthService().getToken(SirubaApp.mInstance)}")
            .get()
            .build()
    }


    /**
     * Builds the same URL and header as generatorGetRequest, but sends the DELETE method and takes
     * its parameters in a different order.
     */
    fun  generatorDeleteRequest(url:String,params :Map<String,String>? = null,context: Context): Request {

        val url = url.toHttpUrlOrNull()!!;

        val builder =  url.newBuilder()

        if(params != null)
        {
            params.entries.forEach {
                builder.addQueryParameter(it.key, it.value)
            }
        }


        return Request.Builder()
            .url(builder.build())
            .addHeader("Authorization", "Bearer ${AuthService().getToken(SirubaApp.mInstance)}")
            .delete()
            .build()
    }

    /**
     * Sets only subscribeOn, with no observeOn. Subscribers therefore receive items on the
     * coroutine thread that calls onNext.
     */
    fun <T> applySchedulers() = ObservableTransformer<T, T> {
        it.subscribeOn(Schedulers.io())
    }

}

/**
 * The anonymous TypeToken subclass keeps the reified generic type, so nested types such as
 * PublicAPIModel<ArrayList<CountryModel>> keep their element types when deserialized.
 */
inline fun <reified T> Gson.fromJson(json: String) =
    fromJson<T>(json, object: TypeToken<T>() {}.getType())
