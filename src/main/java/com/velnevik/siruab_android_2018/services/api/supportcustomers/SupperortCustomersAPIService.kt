/*
 * Exposes support-case network operations as callback-style calls on one shared service object.
 * Each public method starts a coroutine in GlobalScope and returns at once. The coroutine calls a
 * matching work routine, or a block object's load(), and passes on the caller's arguments and
 * callback, so results reach the caller only through that callback, after the call has returned.
 * The work routines take their arguments in their own order, usually with the Context moved behind
 * the data arguments. Launched coroutines are not bound to any caller lifecycle, so each keeps
 * running, and keeps the given Context reachable, until its work returns.
 */
package com.velnevik.siruab_android_2018.services.api.supportcustomers

import android.content.Context
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.ReqOrRecommendModel
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.SupportContextDatasModel
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemModel
import com.velnevik.siruab_android_2018.models.ReasonCodesModel
import com.velnevik.siruab_android_2018.models.ReqOrRecReceiveModel
import com.velnevik.siruab_android_2018.models.ResponseFilesModel
import com.velnevik.siruab_android_2018.models.ResponseObjFilesModel
import com.velnevik.siruab_android_2018.models.SolvingIssuesModel.SolvingIssuesModel
import com.velnevik.siruab_android_2018.models.UpFileModel
import com.velnevik.siruab_android_2018.models.productModels.ProductContent
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextContentModel
import com.velnevik.siruab_android_2018.models.supportCustomerModels.SupportCustomerContentModel
import com.velnevik.siruab_android_2018.models.supportCustomerProblems.SupportCustomerProblems
import com.velnevik.siruab_android_2018.models.userGuidModel
import com.velnevik.siruab_android_2018.services.api.APIService
import java.util.ArrayList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.LazyThreadSafetyMode

/**
 * Subclasses APIService. The companion below hands out one shared instance, but the constructor
 * stays public, so more instances can still be created.
 */
class SupperortCustomersAPIService : APIService() {
    companion object {
        /**
         * Without this JvmName, the property getter would compile to getInstance() on the JVM and
         * clash with the explicit getInstance() function below. Java callers therefore see
         * instance() and getInstance() as two separate methods.
         */
        @get:JvmName("instance")
        val instance: SupperortCustomersAPIService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            // Runs only once, on first access, under a lock, so concurrent first calls all receive
            // the same object.
            SupperortCustomersAPIService()
        }
        /**
         * Returns the same object as instance, for callers that expect a getter-style accessor.
         */
        fun getInstance() = instance
    }

    fun getSupportCustomer(context: Context, callback: (ArrayList<SupportCustomerContentModel>?) -> Unit) {
        // launch is given no context, so it runs on Dispatchers.Default. The returned Job is
        // discarded, so callers can neither cancel nor await this work.
        GlobalScope.launch{
            // The block's result is cast to the list type. Because generic element types are
            // erased at runtime, the cast only checks that the result is an ArrayList or null.
            with(GetSupportCustomerBlock(context) { callback(it as ArrayList<SupportCustomerContentModel>?) }) { load() }
        }
    }


    /**
     * Arguments are reordered when forwarded, with mainSupportIdentifier ahead of context, so the work
     * function's own parameter order must be kept.
     */
    fun getSupportContexts(context: Context, mainSupportIdentifier: String, callback: (ArrayList<SupportContextContentModel>?) -> Unit) {
        GlobalScope.launch{
            getSupportContextsWork(mainSupportIdentifier, context, callback)
        }
    }

    fun getFetchProblemListData(context: Context, callback: (Boolean) -> Unit) {
        GlobalScope.launch{
            // Reports only a Boolean. getFetchProblemListDatas below hands back the list itself.
            getFetchProblemListDataWork(context, callback)
        }
    }

    fun getFetchProblemListDatas(context: Context, callback: (ArrayList<ProblemModel>?) -> Unit) {
        GlobalScope.launch{
            getFetchProblemListDatasWork(context, callback)
        }
    }

    fun fetchProblem(context: Context, id: String, callback: (ProblemModel?) -> Unit) {
        GlobalScope.launch{
            // id goes ahead of context here, the reverse of the public signature.
            fetchProblemWork(id, context, callback)
        }
    }

    fun fetchProductInfo(barcode: String, callback: (ProductContent?) -> Unit) {
        GlobalScope.launch{
            // Needs no Context; the barcode alone is passed on.
            fetchProductInfoWork(barcode, callback)
        }
    }

    fun fetchContextProblems(context: Context, mainContextId: String, callback: (SupportCustomerProblems?) -> Unit) {
        GlobalScope.launch {
            fetchContextProblemsWork(mainContextId, context, callback)
        }
    }

    fun fechROR(context: Context, id: String, callback: (ArrayList<ReqOrRecReceiveModel>?) -> Unit) {
        GlobalScope.launch{
            fechRORWork(id, context, callback)
        }
    }



    fun addSupportCustomer(context: Context, items: ArrayList<SupportContextDatasModel>, callback: (Boolean?) -> Unit) {
        GlobalScope.launch{
            addSupportCustomerWork(context, items, callback)
        }
    }

    fun addSupportCustomerFromDealer(context: Context, items: ArrayList<SupportContextDatasModel>, callback: (Boolean?) -> Unit) {
        GlobalScope.launch{
            addSupportCustomerFromDealerWork(context, items, callback)
        }
    }

    fun uploadObj(
            context: Context,
            photo: ArrayList<UpFileModel>,
            videoList: ArrayList<UpFileModel>,
            callback: (ArrayList<String>?) -> Unit
            ) {
        GlobalScope.launch{
            // Inside launch, plain this refers to the CoroutineScope, so the qualified this is
            // needed to pass the service itself as the first argument.
            uploadObjRequest(this@SupperortCustomersAPIService, photo, videoList, context, callback)
        }
    }

    fun dealerProcessing(context: Context, items: Array<String>, callback: (Boolean) -> Unit) {
        GlobalScope.launch{
            // Takes an Array, whereas roDealerProcessing and staffProcessing take an ArrayList.
            // The item type is passed through unchanged.
            dealerProcessingWork(items, context, callback)
        }
    }

    fun staffProcess(context: Context, items: ArrayList<String>, callback: (Boolean) -> Unit) {
        GlobalScope.launch{ staffProcessWork(items, context, callback) }
    }

    fun transferIssues(
            context: Context,
            idList: Array<String>,
            positionGuid: String,
            tran: String,
            callback: (Boolean) -> Unit
    ) {
        GlobalScope.launch{
            // positionGuid and tran are both Strings, so swapping them would still compile. Their
            // order must match the work routine's parameters.
            transferIssuesWork(idList, positionGuid, tran, context, callback)
        }
    }

    fun dealerSovingIssues(
        context: Context,
        id: String,
        process: String?,
        responseIndex: Int?,
        rsDes: String?,
        callback: (Boolean?) -> Unit
    ) {
        GlobalScope.launch{
            // rsDes is passed before responseIndex and process, the reverse of the public order.
            // Both rsDes and process are String?, so the compiler would not catch a mismatch; keep
            // this exact mapping when changing either signature.
            dealerSovingIssuesWork(id, rsDes, responseIndex, process, context, callback)
        }
    }


    fun StaffSolvingIssues(
            context: Context,
            items: SolvingIssuesModel,
            fileList: ArrayList<ResponseFilesModel>?,
            callback: (Boolean?) -> Unit
    ) {
        GlobalScope.launch{
            // fileList may be null and is passed through without a check.
            StaffSolvingIssuesWork(items, fileList, context, callback)
        }
    }

    fun closingCase(context: Context, identifiers: String, callback: (Boolean) -> Unit) {
        GlobalScope.launch{ closingCaseWork(identifiers, context, callback) }
    }

    fun fetchReasonCodes(callback: (ArrayList<ReasonCodesModel>?) -> Unit) {
        // Reason codes, response codes and responsibilities all come back as lists of
        // ReasonCodesModel, each with no Context argument.
        GlobalScope.launch{ fetchReasonCodesWork(callback) }
    }

    fun fetchResponseCodes(callback: (ArrayList<ReasonCodesModel>?) -> Unit) {
        GlobalScope.launch{ fetchResponseCodesWork(callback) }
    }

    fun fetchResponsibilitys(callback: (ArrayList<ReasonCodesModel>?) -> Unit) {
        GlobalScope.launch{ fetchResponsibilitysWork(callback) }
    }

    fun fetchUserByGuid(context: Context, list: ArrayList<String>, callback: (ArrayList<userGuidModel>?) -> Unit) {
        GlobalScope.launch{
            fetchUserByGuidWork(list, context, callback)
        }
    }

    fun getTranslation(context: Context, str: String, callback: (String?) -> Unit) {
        // Unlike getSupportCustomer, the caller's callback goes to the block directly, with no
        // cast.
        GlobalScope.launch{ with(GetTranslationBlock(str, context, callback)) { load() } }
    }

    fun addSupportReqOrRecommend(context: Context, list: ArrayList<ReqOrRecommendModel>, callback: (Boolean) -> Unit) {
        GlobalScope.launch{
            // For the add operations, context stays the first argument of the work routine.
            addSupportReqOrRecommendWork(context, list, callback)
        }
    }

    fun addSupportReqOrRecommendDealer(context: Context, list: ArrayList<ReqOrRecommendModel>, callback: (Boolean) -> Unit) {
        GlobalScope.launch{
            addSupportReqOrRecommendDealerWork(context, list, callback)
        }
    }

    fun roDealerProcessing(context: Context, items: ArrayList<String>, callback: (Boolean) -> Unit) {
        GlobalScope.launch{
            // items and context are swapped relative to the public signature, as in most calls
            // here.
            roDealerProcessingWork(items, context, callback)
        }
    }

    fun staffProcessing(context: Context, items: ArrayList<String>, callback: (Boolean) -> Unit) {
        GlobalScope.launch{
            staffProcessingWork(items, context, callback)
        }
    }

    fun dealerResponse(context: Context, id: String, process: String?, callback: (Boolean) -> Unit) {
        GlobalScope.launch{
            dealerResponseWork(id, process, context, callback)
        }
    }

    fun staffResponse(context: Context, id: String, tecDes: String?, qaDesc: String?, callback: (Boolean) -> Unit) {
        GlobalScope.launch{
            // tecDes and qaDesc are both String? and keep their public order. Swapping them would
            // compile silently.
            staffResponseWork(id, tecDes, qaDesc, context, callback)
        }
    }

    fun tranferResponse(
            context: Context,
            idList: ArrayList<String>,
            positionGuid: String,
            tran: String,
            callback: (Boolean) -> Unit
    ) {
        GlobalScope.launch{
            // Same argument mapping as transferIssues, but idList is an ArrayList here.
            tranferResponseWork(idList, positionGuid, tran, context, callback)
        }
    }

    fun reqClosingCase(context: Context, identifiers: String, callback: (Boolean) -> Unit) {
        GlobalScope.launch{
            reqClosingCaseWork(identifiers, context, callback)
        }
    }

    fun getResponseFiles(context: Context, id: String, callback: (ResponseObjFilesModel?) -> Unit) {
        GlobalScope.launch{
            // A null result reaches the callback as is. Callers must handle ResponseObjFilesModel
            // being absent.
            getResponseFilesWork(id, context, callback)
        }
    }

}
