/*
 * Loads country and Arvind lists from the repository singletons and exposes them as read-only
 * LiveData. Each fetch observes on the main thread, posts every emitted list into its
 * MutableLiveData, and adds the subscription to one CompositeDisposable, which onCleared disposes;
 * an error leaves the current value as it was.
 */
package com.velnevik.siruab_android_2018.viewModel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.velnevik.siruab_android_2018.models.CountryModel
import com.velnevik.siruab_android_2018.models.RegistModel.ArvindInfoModel
import com.velnevik.siruab_android_2018.models.registration.BarcodeModel
import com.velnevik.siruab_android_2018.repository.AccountRepository
import com.velnevik.siruab_android_2018.repository.CountryRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class ProductRegistrationViewModel : ViewModel() {

    private val countryList = MutableLiveData<ArrayList<CountryModel>>()
    private val arvindList = MutableLiveData<ArrayList<ArvindInfoModel>>()
    private val qrcode = MutableLiveData<BarcodeModel>()
    /** The fetches' subscriptions, disposed when the ViewModel is cleared. */
    private val requests = CompositeDisposable()

    /**
     * Every call starts a new subscription, and earlier ones stay active until onCleared.
     */
    fun fetchCountryData() {
        CountryRepository.instance
                .fetchCountryData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy (
                        onError = {
                        },
                        onNext = {
                            countryList.postValue(it)
                        }
                ).addTo(requests)
    }
    /**
     * Returns the same MutableLiveData typed as LiveData, so observers can read it but not post to
     * it.
     */
    val countryData: LiveData<ArrayList<CountryModel>>
        get() = countryList

    /**
     * Same flow as fetchCountryData, feeding arvindList.
     */
    fun fetchArvindData() {
        AccountRepository.instance
                .fetchArvind()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy (
                        onError = {
                        },
                        onNext = {
                            arvindList.postValue(it)
                        }
                ).addTo(requests)
    }
    val arvindData: LiveData<ArrayList<ArvindInfoModel>>
        get() = arvindList

    /**
     * Disposing here stops pending fetches from posting after the ViewModel is gone.
     */
    override fun onCleared() {
        requests.dispose()
    }
}
