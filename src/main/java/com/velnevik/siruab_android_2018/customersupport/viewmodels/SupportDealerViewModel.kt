/*
 * Keeps a dealer or staff response form's state as plain fields that nothing observes, plus a
 * reason-code list that can be observed. That list stays empty until initResponseCode is called.
 */
package com.velnevik.siruab_android_2018.customersupport.viewmodels

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.velnevik.siruab_android_2018.models.ReasonCodesModel
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SupportDealerViewModel : ViewModel() {

    var id = ""

    /** type
     * 0 : dealer content
     * 1 : dealer response
     * 2 : staff response
     */
    val CONTENT_DEALER = 0
    val RESPONSE_DEALER = 1
    val RESPONSE_STAFF = 2

    /**
     * Defaults to the content mode; these constants belong to each instance and are not companion
     * values.
     */
    var type = CONTENT_DEALER

    private val mutableResponseCodeList = MutableLiveData<ArrayList<ReasonCodesModel>>()

    var code = 0
    var responseOtherText = ""

    var process = ""

    val responseCodeList: LiveData<ArrayList<ReasonCodesModel>>
        get() = mutableResponseCodeList

    fun initResponseCode() {
        SupperortCustomersAPIService.getInstance().fetchResponseCodes {
            // Main dispatch is needed because setting value directly is allowed only on the main
            // thread, and the callback's thread is not fixed here.
            GlobalScope.launch(Dispatchers.Main) {
                mutableResponseCodeList.value = it
            }
        }
    }
}
