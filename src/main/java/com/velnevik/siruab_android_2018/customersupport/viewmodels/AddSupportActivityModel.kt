/*
 * Holds the state of an add-support form: selected problems, machine codes, photo and video paths,
 * a type, problem text and a unit count. The problem list is fetched asynchronously through
 * SupperortCustomersAPIService and published as LiveData. The other lists are plain mutable lists
 * that the getters return by reference, so a caller that edits a returned list changes the model's
 * state directly.
 */
package com.velnevik.siruab_android_2018.customersupport.viewmodels

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemModel
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemSecondProblemsModel
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService

import java.math.BigInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddSupportActivityModel: ViewModel( ){
    internal val problemList: MutableLiveData<ArrayList<ProblemModel>> =
        MutableLiveData<ArrayList<ProblemModel>>()
    private val machineCodeList: ArrayList<String> = ArrayList<String>()
    private val photoList: ArrayList<String> = ArrayList<String>()
    private val videoList: ArrayList<String> = ArrayList<String>()
    private val selectProblem: ArrayList<ProblemSecondProblemsModel> =
        ArrayList<ProblemSecondProblemsModel>()
    var errorCode: String = ""
    private var addType: String? = null
    var machineNumber: String = ""
    private var problemContent: String? = null
    private var numberUnits: String = "0"
    fun setAddType(str: String?) {
        this.addType = str
    }
    fun getAddType(): String? {
        return this.addType
    }
    fun setProblemContent(content: String) {
        this.problemContent = content
    }
    fun getProblemContent(): String? {
        return this.problemContent
    }
    /**
     * A null reply leaves problemList unchanged, so observers get no update. A non-null reply is
     * assigned on Dispatchers.Main because LiveData.value may only be set on the main thread.
     */
    fun setProblemListData(){
        SupperortCustomersAPIService.getInstance().getFetchProblemListDatas(SirubaApp.context){
            when (it) {
                null -> {
                }
                else -> {
                    GlobalScope.launch(Dispatchers.Main) {
                        problemList.value=it
                    }
                }
            }
        }
    }
    fun getProblemListData(): LiveData<ArrayList<ProblemModel>> {
        return this.problemList
    }
    /**
     * Duplicates are allowed; delSelectProblemItem removes only the first equal entry.
     */
    fun addSelectProblemItem(item: ProblemSecondProblemsModel) {
        this.selectProblem.add(item)
    }
    fun delSelectProblemItem(item: ProblemSecondProblemsModel) {
        this.selectProblem.remove(item)
    }
    fun findSelectProblemItem(): ArrayList<ProblemSecondProblemsModel> {
        return this.selectProblem
    }
    /**
     * Null or blank codes such as "  " are dropped. Other codes are stored untrimmed, and
     * duplicates are kept.
     */
    fun addMachineCode(codeNumber: String?) {
        if (codeNumber != null && codeNumber.trim().isNotEmpty() ){
            this.machineCodeList.add(codeNumber)
        }
    }
    fun getMachineCode(): ArrayList<String> {
        return this.machineCodeList
    }
    fun removeMachineCode(data: String) {
        this.machineCodeList.remove(data)
    }
    fun addAllPhotoList(list: ArrayList<String>) {
        this.photoList.addAll(list)
    }
    fun getPhotoList(): ArrayList<String> {
        return this.photoList
    }
    fun removePhoto(data: String) {
        photoList.remove(data)
    }
    fun addAllVideoList(list: ArrayList<String>) {
        this.videoList.addAll(list)
    }
    fun getVideoList(): ArrayList<String> {
        return this.videoList
    }
    fun removeVideo(data: String) {
        videoList.remove(data)
    }
    fun setNumber(number: String) {
        this.numberUnits = number
    }
    /**
     * numberUnits starts as "0", so this returns zero until setNumber is called. "12" gives 12,
     * while "" or "1.5" makes the BigInteger constructor throw NumberFormatException.
     */
    fun getNumber(): BigInteger {
        return BigInteger(this.numberUnits)
    }
}
