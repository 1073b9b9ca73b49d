/*
 * Fetches the country list from the Country module endpoint and unwraps the content field of the
 * API envelope. fetchCountryData builds a GET request from baseUrl, the module path and the
 * CountryURL entry. It then subscribes to the shared JSON observable and parses each emitted
 * string into PublicAPIModel<ArrayList<CountryModel>>.
 */
package com.velnevik.siruab_android_2018.repository

import com.google.gson.Gson
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.CountryModel
import com.velnevik.siruab_android_2018.models.PublicAPIModel
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy

class CountryRepository  : BaseRepository()
{
    private val moduleURL = "Country/";

    companion object
    {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CountryRepository()
        }
    }

    /**
     * A null model or null content completes without emitting anything. Errors from the inner
     * observable are forwarded unchanged. The surrounding catch covers failures while the request
     * is being built.
     */
    public fun fetchCountryData(): Observable<ArrayList<CountryModel>> = Observable.create {

        try {
            val request = generatorGetRequest(null,"$baseUrl$moduleURL${CountryURL.FETCH_DATA.url}" ,SirubaApp.context)


            createRequestUseJson(request).subscribeBy(
                onError = {error ->
                    it.onError(error);
                    it.onComplete()
                },
                onNext = { re ->
                    val model:PublicAPIModel<ArrayList<CountryModel>>? = Gson().fromJson(re)
                    model?.content?.let{
                        content -> it.onNext(content);
                    }
                    it.onComplete()
                }
            )
        }
        catch (e:Exception)
        {
            it.onError(e);
        }


    }
}
