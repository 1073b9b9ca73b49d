package com.velnevik.siruab_android_2018.customersupport.viewmodels

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.CountryModel
import com.velnevik.siruab_android_2018.models.supportCustomerModels.SupportCustomerContentModel
import com.velnevik.siruab_android_2018.services.api.country.CountryAPIService
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import com.velnevik.siruab_android_2018.services.business.AuthService

/**
 * Holds the support list and country list for the screen; the support list is refetched only when
 * the stored auth token changes or the last fetch failed.
 */
class CustomerSupportViewModel : ViewModel() {
    private val mutableSelected = MutableLiveData<ArrayList<SupportCustomerContentModel>>()
    private val mutableCountryList = MutableLiveData<List<CountryModel>>()
    private var tokenString: String? = null

    val selected: LiveData<ArrayList<SupportCustomerContentModel>>
        get() = mutableSelected

    val country: LiveData<List<CountryModel>>
        get() = mutableCountryList

    fun initNetworkRequest() {

        val token = AuthService().getToken(SirubaApp.context)

        // With no token, the list is emptied and the cached token cleared, so the next non-null
        // token always triggers a fetch.
        if (token == null) {

            mutableSelected.value = ArrayList()
            tokenString = null

        } else {
            // Only refetch when the token has changed
            if (tokenString == null || token != tokenString) {

                // Stored before the request returns, so repeated calls with the same token never
                // start a second fetch; a failed fetch clears it, so the next call asks again.
                tokenString = token

                SupperortCustomersAPIService.getInstance()
                    .getSupportCustomer(SirubaApp.context) {
                        if (it == null) tokenString = null
                        // Sorted before posting, so observers only ever see the ordered list.
                        sortList(it)
                        mutableSelected.postValue(it)
                    }

            }
        }
    }

    fun setSelect(list: ArrayList<SupportCustomerContentModel>?) {
        sortList(list)
        mutableSelected.postValue(list)
    }

    // Sorts descending by status description, then descending by id
    private fun sortList(list: ArrayList<SupportCustomerContentModel>?) {
        // Example: items with equal status and ids 3 and 9 come out as 9, then 3.
        val compare =
            Comparator<SupportCustomerContentModel> { o1, o2 ->
                if (o2.statusDescription == o1.statusDescription) {
                    return@Comparator o2.id.compareTo(o1.id)
                } else {
                    return@Comparator o2.statusDescription.compareTo(o1.statusDescription)
                }
            }

        // A null list is left alone; the sort is in place, so the caller's list is reordered too.
        list?.let { it.sortWith(compare) }
    }

    fun fetchCountry() {
        CountryAPIService.getInstance().appFetchData {

            // A null result is posted as an empty list, so observers never receive null.
            if (it != null) {
                mutableCountryList.postValue(it)
            } else {
                mutableCountryList.postValue(emptyList())
            }

        }
    }
}
