/*
 * Holds three observable values for the personnel support screen: a support context list, a
 * request/receive list and a show type. Each setter assigns its value inside a coroutine on the
 * main dispatcher, so callers may use any thread. Observers get the value only once the main
 * thread runs that coroutine, not when the setter returns.
 */
package com.velnevik.siruab_android_2018.customersupport.viewmodels

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.velnevik.siruab_android_2018.models.ReqOrRecReceiveModel
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextContentModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PersonnelSupportViewModel : ViewModel() {

    private val mutableList = MutableLiveData<ArrayList<SupportContextContentModel>>()
    private val mutableReqList = MutableLiveData<ArrayList<ReqOrRecReceiveModel>>()
    private val mutableShowType = MutableLiveData<Int>()

    /**
     * Reading list.value right after this call can still return the old list, because the
     * assignment is queued on the main thread.
     */
    fun setListValue(items: ArrayList<SupportContextContentModel>) { GlobalScope.launch(Dispatchers.Main) { mutableList.value = items } }
    fun setReqList(items:ArrayList<ReqOrRecReceiveModel>) { GlobalScope.launch(Dispatchers.Main) { mutableReqList.value = items } }
    fun setShowType(type: Int) { GlobalScope.launch(Dispatchers.Main) { mutableShowType.value = type } }

    val list: LiveData<ArrayList<SupportContextContentModel>>
        get() = mutableList

    fun getReqList(): LiveData<ArrayList<ReqOrRecReceiveModel>> = mutableReqList

    val showType : LiveData<Int>
        get() = mutableShowType
}
