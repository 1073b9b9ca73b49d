/*
 * Holds the state of one customer-support QA form for the screens that share this ViewModel. The
 * reason, response and responsibility code lists are fetched from SupperortCustomersAPIService and
 * exposed as LiveData. The reason list is assigned inside a Main-dispatcher coroutine and the
 * other two arrive through postValue, so observers receive all three on the main thread. Every
 * other field is plain in-memory state that the UI writes and reads through its setters and
 * getters. The list getters return the same ArrayList instances, so a caller that changes a
 * returned list changes this state directly.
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

class SupportQAViewModel : ViewModel() {

    /**
     * Stays null until initReasonCode's fetch calls back, so observers should expect no value
     * before then.
     */
    private val reasonCodeList= MutableLiveData<ArrayList<ReasonCodesModel>>()
    private val responseCodeList= MutableLiveData<ArrayList<ReasonCodesModel>>()
    private val responsibilitysList= MutableLiveData<ArrayList<ReasonCodesModel>>()
    private val materiaNumber= ArrayList<String>()
    /**
     * Stays 0 until selectResponseCode is called; selectedResponsibility below follows the same
     * rule.
     */
    private var selectedResponseCode = 0
    private var selectedResponsibility = 0
    private var identifier  = ""
    private var reasonReply  = ""
    private var reasonCode= ArrayList<Int>()
    private var processRely  = ""
    private var qaNote  = ""
    private var reply  = ""
    private val photoList = ArrayList<String>()
    private val videoList = ArrayList<String>()

    fun initReasonCode(){
        SupperortCustomersAPIService.getInstance().fetchReasonCodes {

            GlobalScope.launch (Dispatchers.Main){
                reasonCodeList.value = it
            }
        }

    }

    fun initResponseCode(){
        SupperortCustomersAPIService.getInstance().fetchResponseCodes {

                responseCodeList.postValue(it)

        }
    }

    fun initResponibility(){
        SupperortCustomersAPIService.getInstance().fetchResponsibilitys {

                responsibilitysList.postValue(it)

        }
    }

    fun getReassonCode():LiveData<ArrayList<ReasonCodesModel>>{
        return reasonCodeList
    }
    fun getResponseCode():LiveData<ArrayList<ReasonCodesModel>>{
        return responseCodeList
    }
    fun getResponsibilitys():LiveData<ArrayList<ReasonCodesModel>>{
        return responsibilitysList
    }

    fun getmateriaNumber():ArrayList<String>{
        return materiaNumber
    }

    // toggles the code in the selected reason codes
    fun reasonCodeAddOrRemove(item:Int){
        // contains and remove both match by value (remove here is the element overload, not
        // removeAt), so a code is held at most once. For example, toggling 5 on [3] gives [3, 5],
        // and toggling 5 again gives [3].
        if(reasonCode.contains(item)){
            reasonCode.remove(item)
        }else{
            reasonCode.add(item)
        }
    }

    fun getReasonCodeNumber():ArrayList<Int>{
        return reasonCode
    }


    fun selectResponsibility(item:Int){
        selectedResponsibility = item
    }

    fun getResponibility():Int{
        return selectedResponsibility
    }

    fun selectResponseCode(item:Int){
        selectedResponseCode = item
    }

    fun getResponseCodeNumber():Int{
        return selectedResponseCode
    }

    fun setId(id:String){
        identifier = id
    }
    fun getId():String{
        return identifier
    }

    fun setProcessRely(str:String){
        processRely = str
    }
    fun getProcessRely():String{
        return processRely
    }

    /**
     * No duplicate check is made, so adding the same number twice stores it twice, and one
     * removeMateriaNumber call then drops only the first copy.
     */
    fun addMateriaNumber(item:String){
        materiaNumber.add(item)
    }
    fun removeMateriaNumber(item:String){
        materiaNumber.remove(item)
    }

    fun setNotes(str:String){
        qaNote = str
    }
    fun getNotes():String{
        return qaNote
    }

    fun setReply(str:String){
        reply = str
    }
    fun getReply():String{
        return reply
    }

    /**
     * Appends every path with no de-duplication. removePhoto drops only the first equal string,
     * and the video methods below behave the same way.
     */
    fun addPhoto(list:ArrayList<String>){
        photoList.addAll(list)
    }
    fun getPhotoList():ArrayList<String>{
        return photoList
    }
    fun removePhoto(data:String){
        photoList.remove(data)
    }

    fun addVideo(list:ArrayList<String>){
        videoList.addAll(list)
    }
    fun getVideoList():ArrayList<String>{
        return videoList
    }
    fun removeVideo(data:String){
        videoList.remove(data)
    }

    /**
     * A null argument leaves the previous reply unchanged instead of clearing it.
     */
    fun setResonReply(str: String?) {
        if (str != null) {
            reasonReply = str
        }
    }
    fun getResonReply():String{
        return reasonReply
    }



}
