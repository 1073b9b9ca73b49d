/*
 * Builds requests for the Account endpoints and exposes each one as an Rx Observable. The URL is
 * baseUrl plus "Account/" plus an AccountURL path. The request is built with base-class helpers
 * and sent through createRequestUseJson. The JSON reply is parsed with Gson into PublicAPIModel,
 * and its payload is forwarded to the outer emitter. Nothing is sent until subscription, and each
 * subscriber triggers its own request.
 */
package com.velnevik.siruab_android_2018.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import com.velnevik.siruab_android_2018.models.RegistModel.ArvindInfoModel
import com.velnevik.siruab_android_2018.models.account.AddGarmentModel

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class AccountRepository : BaseRepository(){
    companion object {
        /**
         * The synchronized lazy delegate creates a single shared instance on first access, even
         * when several threads ask at once.
         */
        val instance : AccountRepository by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED){
            AccountRepository()
        }
    }

    private val moduleURL = "Account/"

    fun fetchArvind() : Observable<ArrayList<ArvindInfoModel>> {
        return Observable.create {
            try {
                val request = generatorGetRequest(
                        url = baseUrl + moduleURL + AccountURL.APP_FETCH_ARVIND.url,
                        params = null,
                        context = SirubaApp.context
                )
                // Forwards the inner request's result or error to the outer emitter.
                createRequestUseJson(request)
                        .subscribeBy(
                                onError = { e -> it.onError(e); it.onComplete() },
                                onNext = { re ->
                                    val responseModel = Gson().fromJson<PublicAPIModel<ArrayList<ArvindInfoModel>>>(re, object : TypeToken<PublicAPIModel<ArrayList<ArvindInfoModel>>>(){}.type)
                                    responseModel?.let { model ->
                                        model.content?.let{c ->
                                            it.onNext(c)
                                        }
                                    }
                                    it.onComplete()
                                }
                        )

            }catch (e:Exception){
                // Catches failures thrown while building or starting the request and reports them
                // as an error.
                it.onError(e)
            }
        }
    }

    fun addGarment(model: AddGarmentModel) : Observable<String> {
        return Observable.create {
            try {
                // The model is serialized to JSON and sent as the POST body.
                val json = Gson().toJson(model)
                val request = generatorPOSTRequest(
                        json,
                        (baseUrl + moduleURL + AccountURL.APP_ADD_GARMENT.url).toHttpUrlOrNull()  ?: return@create,
                        SirubaApp.context)
                createRequestUseJson(request)
                        .subscribeBy(
                                onError = { e -> it.onError(e); it.onComplete() },
                                onNext = { re ->
                                    val responseModel = Gson().fromJson<PublicAPIModel<String>>(re, object : TypeToken<PublicAPIModel<String>>(){}.type)
                                    // A refused add carries no factory id and reaches onError with the server's message.
                                    if (responseModel?.success != true) it.onError(RuntimeException(responseModel?.message))
                                    else it.onNext(responseModel.fcId.toString())
                                    it.onComplete()
                                }
                        )

            }catch (e:Exception){
                it.onError(e)
            }

        }
    }
}
