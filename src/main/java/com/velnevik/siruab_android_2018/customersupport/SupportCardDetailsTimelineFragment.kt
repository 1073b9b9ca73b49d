/*
 * Shows the status timeline of one support case as a single-column list. The data comes from a
 * support context or a request/recommendation record passed in the fragment arguments. newInstance
 * writes both models into the arguments bundle and onCreate reads them back. onCreateView then
 * gathers the distinct principal GUIDs, fetches those users and the response code types, and
 * attaches an adapter whose item click opens ClosingCaseActivity. onActivityResult finishes the
 * host activity once that screen returns success.
 */
package com.velnevik.siruab_android_2018.customersupport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.closingCase.ClosingCaseActivity
import com.velnevik.siruab_android_2018.models.ReqOrRecReceiveModel
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextContentModel
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextStatusModel
import com.velnevik.siruab_android_2018.services.adapter.SupportCardDetailsTimelineAdapter
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import com.velnevik.siruab_android_2018.services.shared.SpaceItemDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray

class SupportCardDetailsTimelineFragment : Fragment() {

    private var supportContext: SupportContextContentModel? = null
    private var reContent : ReqOrRecReceiveModel? =null
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private val CLOSEING_CASE = 9
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The as? casts turn a missing or differently typed extra into null, so either model, or
        // both, may be null from here on.
        supportContext = arguments?.getSerializable("EXTRA_SupportContext") as? SupportContextContentModel
        reContent=arguments?.getSerializable("EXTRA_DATA")as? ReqOrRecReceiveModel
    }

    companion object {
        @JvmStatic
        fun newInstance(
            support: SupportContextContentModel? ,
            data:  ReqOrRecReceiveModel?
        ) = SupportCardDetailsTimelineFragment().apply {
            // These keys must stay identical to the ones read in onCreate.
            arguments = Bundle().apply {
                putSerializable("EXTRA_SupportContext", support)
                putSerializable("EXTRA_DATA", data)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Collects each non-null GUID once across both models, with supportContext's statuses
        // first; for GUIDs A, B, A the list is [A, B].
        var userIds = ArrayList<String>()
        val contextStatus: List<SupportContextStatusModel>
        val view = inflater.inflate(R.layout.component_recyclerview, container, false)
        val rv = view.findViewById<RecyclerView>(R.id.recyclerview)
        val gridLayoutManager = GridLayoutManager(context, 1)
        rv.layoutManager = gridLayoutManager

        supportContext?.let { model ->
            model.contextStatus?.let { statuses ->
                statuses.forEach {
                    if (it.principalGuid != null)
                        if (!userIds.contains(it.principalGuid))
                            userIds.add(it.principalGuid)
                }
            }

        }

        reContent?.let { model ->
            model.reqOrRecommendStatus?.let { statuses ->
                statuses.forEach {
                    if (it.principalGuid != null)
                        if (!userIds.contains(it.principalGuid))
                            userIds.add(it.principalGuid)
                }
            }
        }

        // supportContext's statuses win whenever that list is non-null, even if reContent also has
        // statuses; with neither, the timeline is empty.
        contextStatus = supportContext?.contextStatus
                ?: reContent?.reqOrRecommendStatus
                        ?: listOf()

        // The user and response-code fetches run only when at least one GUID was found; otherwise
        // the else branch builds the adapter at once.
        if (userIds.size > 0)
            // context!! throws if the fragment is no longer attached when the view is created.
            SupperortCustomersAPIService.getInstance().fetchUserByGuid(
                context!!,
                userIds
            ) { userList ->
                SupperortCustomersAPIService.getInstance().fetchResponseCodes { typeList ->
                    var responseDescription: String? = ""

                     // responseCode is a JSON array whose first entry is the reason code type id
                     supportContext?.responseCode?.let {
                            // The response code string is parsed as JSON for every candidate type;
                            // an unparsable string or empty array lands in the catch, leaving the
                            // description as the empty string, as does finding no matching type.
                            try {
                               val resCode= typeList?.find { model ->
                                   model.typeId == JSONArray(it)[0]
                               }
                                resCode?.let {
                                    responseDescription=it.title
                                } }
                            catch (e: Exception) {
                                Log.d("TAG", "RR")
                            }
                        }

                    // A fragment detached while the fetches ran has no context and needs no list.
                    val adapter = SupportCardDetailsTimelineAdapter(
                        context ?: return@fetchResponseCodes, items = contextStatus,
                        guidlist = userList,
                        ResultStr = responseDescription
                    ) {
                        // Each extra prefers the supportContext value and falls back to the
                        // reContent field only when that value is null; note that codeList falls
                        // back to reContent's responseDescription, not a response code.
                        val closeIntent = Intent(context, ClosingCaseActivity::class.java).apply {

                           supportContext?.identifier?.let{
                                putExtra("identifiers", it)
                            }?: putExtra("identifiers", reContent?.identifier)
                            supportContext?.responseCode?.let{
                                putExtra("codeList", it)
                            }?: putExtra("codeList", reContent?.responseDescription)
                            supportContext?.responseFiles?.let{
                                putExtra("FileCode", it)
                            }?: putExtra("FileCode", reContent?.responseFiles)

                            // CloseType is true only when a support context was passed, whichever
                            // model supplied the other extras.
                            putExtra("CloseType", supportContext != null)
                        }
                        startActivityForResult(closeIntent, CLOSEING_CASE)
                    }

                    // Setting the adapter is dispatched to the main thread, so it runs on the UI
                    // thread whichever thread delivers the fetch callback.
                    GlobalScope.launch(Dispatchers.Main) {
                        rv.adapter = adapter
                    }
                }

            }
        else {
            // Without GUIDs there is no user list and no code lookup: ResultStr is
            // supportContext's stored description. The click extras also come only from
            // supportContext, so a reContent-only case sends nulls.
            val adapter = SupportCardDetailsTimelineAdapter(
                context!!,
                items = contextStatus,
                guidlist = null,
                ResultStr = supportContext?.responseDescription
            ) {
                val closeIntent = Intent(context, ClosingCaseActivity::class.java).apply {

                    putExtra("identifiers", supportContext?.identifier)
                    putExtra("codeList", supportContext?.responseCode)
                    putExtra("FileCode", supportContext?.responseFiles)
                    putExtra("CloseType", supportContext != null)
                }
                startActivityForResult(closeIntent, CLOSEING_CASE)
            }
            rv.adapter = adapter
        }
        // Added after either branch, so both adapter paths get the same spacing between items.
        val itemDecoration = SpaceItemDecoration(
            0, 20, 0, 0
        )
        rv.addItemDecoration(itemDecoration)
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes leave the host activity open.
        if (requestCode == CLOSEING_CASE && resultCode == Activity.RESULT_OK)
            activity?.finish()

    }
}
