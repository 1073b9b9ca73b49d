/*
 * Shows and edits the photo and video paths held in the shared AddSupportActivityModel, then packs
 * what every tab stored there into one result. The picker answers the activity rather than this
 * fragment, so the model is the only way in: onResume pushes its lists into the adapter after the
 * picker closes. A tapped thumbnail is removed from both the model and the adapter so the grid
 * matches what gets submitted. submit picks the result type by comparing the stored add type with
 * the second menu string.
 */
package com.velnevik.siruab_android_2018.customersupport.addsupport

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.AddSupportActivityModel
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.ReqOrRecommendModel
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.SupportContextDatasModel
import com.velnevik.siruab_android_2018.services.adapter.AddMediaAdapter

import net.alhazmy13.mediapicker.MediaPickerActivity

/**
 * The media tab, the last tab of both flows: a photo grid and a one-video grid. The "add" tiles
 * open the picker from the activity, whose onActivityResult (42141 photos, 53213 videos) stores
 * the paths in the shared AddSupportActivityModel; they are shown again in onResume. Tapping a
 * thumbnail removes it. The submit button returns the whole item to AddSupportListActivity as the
 * "Model" extra and closes the activity.
 */
class AddMediaFragment : Fragment() {
    /**
     * Fetched in onCreate; when it is null, submit returns without setting a result.
     */
    private var viewModel: AddSupportActivityModel? = null
    /**
     * Kept so that the click callback and onResume can reach the same adapter that the
     * RecyclerView shows.
     */
    private var myAdapter: AddMediaAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            viewModel = ViewModelProviders.of(this).get(AddSupportActivityModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_add_media, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.add_media_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The callback receives the tile's type ("photo" or "video") and its path; a null path
        // marks the add tile.
        myAdapter = AddMediaAdapter(context!!, resources.displayMetrics) { type, item ->
            if (item == null) {
                activity?.let {
                    // The picker is started with the activity, so its result reaches the
                    // activity's onActivityResult; the boolean asks for the video picker when the
                    // add tile was the video one.
                    MediaPickerActivity.start(it, type == "video")
                }
            } else {
                // Removing from both keeps the shown grid and the submitted lists equal.
                if (type == "photo") {
                    viewModel?.removePhoto(item)
                    myAdapter?.removePhoto(item)
                } else {
                    viewModel?.removeVideo(item)
                    myAdapter?.removeVideo(item)
                }
            }
        }
        recyclerView.adapter = myAdapter
        view.findViewById<Button>(R.id.add_media_submit).setOnClickListener { submit() }
        return view
    }

    override fun onResume() {
        super.onResume()
        viewModel?.let {
            // The lists are handed over on every resume, so paths picked while this page was
            // paused appear here.
            myAdapter?.addPhotoList(it.getPhotoList())
            myAdapter?.addVideoList(it.getVideoList())
        }
    }

    private fun submit() {
        val model = viewModel ?: return
        val result = Intent()
        // Only the request/recommendation entry builds ReqOrRecommendModel; any other add type
        // builds SupportContextDatasModel. take(1) sends at most one video, so when two were
        // picked only the first goes out.
        if (model.getAddType() == getString(R.string.addSupportMenu2)) {
            result.putExtra("Model", ReqOrRecommendModel(
                    model.getProblemContent() ?: "",
                    ArrayList(model.getPhotoList()),
                    ArrayList(model.getVideoList().take(1))))
        } else {
            // Each selected second-level problem is listed under its main problem's identifier,
            // and the main problems' typeIds make up problemType.
            val mainProblems = model.getProblemListData().value ?: ArrayList()
            val problemType = ArrayList<Int>()
            val secondProblemIdentifiers = HashMap<String, ArrayList<String>>()
            // Example: if A1 and A2 (main A) and B1 (main B) are selected, the map becomes {A:
            // [A1, A2], B: [B1]} and problemType lists A's and B's typeId once each. A second
            // problem whose main problem is not in the list still gets its map entry, but it adds
            // no typeId.
            model.findSelectProblemItem().forEach { second ->
                secondProblemIdentifiers.getOrPut(second.mainProblemIdentifier) { ArrayList() }.add(second.identifier)
                mainProblems.find { it.mainProblem.identifier == second.mainProblemIdentifier }?.let {
                    if (!problemType.contains(it.mainProblem.typeId)) {
                        problemType.add(it.mainProblem.typeId)
                    }
                }
            }
            // With no video picked, the video field is "" rather than null.
            result.putExtra("Model", SupportContextDatasModel(
                    ArrayList(model.getMachineCode()),
                    model.getProblemContent() ?: "",
                    problemType,
                    secondProblemIdentifiers,
                    ArrayList(model.getPhotoList()),
                    model.getVideoList().firstOrNull() ?: "",
                    model.errorCode,
                    model.machineNumber,
                    model.getNumber()))
        }
        // The result is set before finish so that the opener receives the "Model" extra with
        // RESULT_OK.
        activity?.setResult(Activity.RESULT_OK, result)
        activity?.finish()
    }
}
