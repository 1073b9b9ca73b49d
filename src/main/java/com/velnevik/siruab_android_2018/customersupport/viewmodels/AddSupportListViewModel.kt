/*
 * Keeps lists for an add-support list screen: entries added through setAddList,
 * request-or-recommend entries added through setRORModel, and a problem list fetched from
 * SupperortCustomersAPIService. Every getter returns its backing list itself, so callers see later
 * additions, including the asynchronous fetch result, without asking again.
 */
package com.velnevik.siruab_android_2018.customersupport.viewmodels

import android.arch.lifecycle.ViewModel

import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.ReqOrRecommendModel
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.SupportContextDatasModel
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemModel
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService

class AddSupportListViewModel: ViewModel() {
    private val issuesList: ArrayList<ProblemModel> = ArrayList<ProblemModel>()
    private val addModelList: ArrayList<SupportContextDatasModel> =
        ArrayList<SupportContextDatasModel>()
    private val addRORList:ArrayList<ReqOrRecommendModel> = ArrayList<ReqOrRecommendModel>()
    private var addType: String? = null
    fun setAddType(str: String) {
        this.addType = str
    }
    fun getAddType(): String? {
        return this.addType
    }
    fun setAddList(model: SupportContextDatasModel ) {
        this.addModelList.add(model)
    }
    fun getAddList(): ArrayList<SupportContextDatasModel> {
        return this.addModelList
    }
    /**
     * The fetch is skipped once issuesList holds items. While the list is empty, each call starts
     * a new request, and a null reply leaves it empty.
     */
    fun findIssuesList( ) {
        if (this.issuesList.size==0) {
            SupperortCustomersAPIService.getInstance().getFetchProblemListDatas(SirubaApp.context){
                when (it) {
                    null -> {
                    }
                    else -> {
                        // Filled inside the callback, replacing what an earlier call's reply put
                        // there. getIssuesList stays empty until the reply arrives.
                        this.issuesList.clear()
                        this.issuesList.addAll(it)
                    }
                }
            }
        }
    }
    fun getIssuesList(): ArrayList<ProblemModel> {
        return this.issuesList
    }
//  ADD RequestOrRecommendModel
    fun setRORModel(model: ReqOrRecommendModel) {
        this.addRORList.add(model)
    }
    fun getRORList(): ArrayList<ReqOrRecommendModel> {
        return this.addRORList
    }
}
