/*
 * Fetches and submits product registration data over HTTP through RxJava Observables that send
 * their request only when subscribed. Each method joins baseUrl, the "Registered/" prefix and a
 * RegisteredURL segment. It builds a request with the inherited helpers, sends it through
 * createRequestUseJson and parses the JSON reply with Gson as a PublicAPIModel.
 */
package com.velnevik.siruab_android_2018.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.account.AddGarmentResponseModel
import com.velnevik.siruab_android_2018.models.registration.AddProductModel
import com.velnevik.siruab_android_2018.models.registration.BarcodeModel
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.rxkotlin.subscribeBy
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class RegisteredRepository : BaseRepository() {
    companion object {
        // Lazily created shared instance
        @get:JvmName("instance")
        val instance: RegisteredRepository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RegisteredRepository()
        }
        /**
         * Java-facing accessor that returns the same lazy instance; the JvmName on the property
         * getter keeps it from clashing with this method's getInstance signature.
         */
        fun getInstance() = instance
    }

    /**
     * Joined as baseUrl + "Registered/" + segment, for example "Registered/CheckProductForDealer".
     */
    internal val moduleURL = "Registered/"

    // Request parameter keys
    private val barcodeKey = "barcode"
    private val factoryIdKey = "factoryId"

    /**
     * Emits at most one BarcodeModel and then completes; request errors arrive through onError.
     */
    fun checkProductForDealer(barcode: String): Observable<BarcodeModel> =
        Observable.create { emitter: ObservableEmitter<BarcodeModel> ->
            try {
                val map = mapOf(barcodeKey to barcode)
                val request = generatorGetRequest(map, baseUrl + moduleURL + RegisteredURL.CHECK_PRODUCT_FOR_DEALER.url, SirubaApp.context)
                createRequestUseJson(request).subscribeBy(onError = {
                    emitter.onError(it)
                    emitter.onComplete()
                }, onNext = {

                    val model = Gson().fromJson<PublicAPIModel<BarcodeModel>>(it, object : TypeToken<PublicAPIModel<BarcodeModel>>() {}.type)
                    model?.let {
                        val content = it.content
                        // If the reply has no content, or Gson parses it to null, the stream
                        // completes with no item.
                        if (content != null) {
                            emitter.onNext(content)
                        }

                    }
                    emitter.onComplete()
                })
            } catch (e: Exception) {
                // Catches failures that happen while the request is built or started, before any
                // reply arrives.
                emitter.onError(e)
            }
        }

    /**
     * POSTs the model as a JSON body and emits the reply's success flag, or false when the reply
     * parses to null.
     */
    fun addRegistrationRecord(model: AddProductModel): Observable<Boolean> =
        Observable.create { emitter: ObservableEmitter<Boolean> ->
            try {
                val body = Gson().toJson(model)
                // Null when the joined string is not a valid HTTP or HTTPS URL, and then no
                // request is made.
                val url = (baseUrl + moduleURL + RegisteredURL.ADD_REGISTRATION_SOLD_RECORD.url).toHttpUrlOrNull()

                if (url != null) {
                    val request = generatorPOSTRequest(body, url, SirubaApp.context)
                    createRequestUseJson(request).subscribeBy(onError = {
                        emitter.onError(it)
                        emitter.onComplete()
                    }, onNext = {
                        val result = Gson().fromJson<PublicAPIModel<AddGarmentResponseModel>>(it, object : TypeToken<PublicAPIModel<AddGarmentResponseModel>>() {}.type)

                        emitter.onNext(result?.success ?: false)
                        emitter.onComplete()
                    })
                }

            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
}
