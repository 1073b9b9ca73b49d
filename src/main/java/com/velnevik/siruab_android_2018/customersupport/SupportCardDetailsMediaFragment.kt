/*
 * Shows the media URLs of a support case in a two-column grid, and opens a URL with ACTION_VIEW
 * when it is tapped. newInstance stores both models in the arguments, and onCreate reads them back
 * under the same keys. onCreateView merges photos and videos from both models into one list. The
 * grid is built only when that list is non-empty.
 */
package com.velnevik.siruab_android_2018.customersupport

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.ReqOrRecReceiveModel
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextContentModel
import com.velnevik.siruab_android_2018.services.adapter.SupportCardDetailsMediaAdapter
import com.velnevik.siruab_android_2018.services.shared.SpaceItemDecoration

import java.util.ArrayList

class SupportCardDetailsMediaFragment : Fragment() {

    private var supportContext: SupportContextContentModel? = null
    private var supportData: ReqOrRecReceiveModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportContext = arguments?.getSerializable("EXTRA_SupportContext") as? SupportContextContentModel
        supportData = arguments?.getSerializable("EXTRA_SupportData") as? ReqOrRecReceiveModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Entries are collected in this order: context photos, context video, data photos, data
        // videos.
        var photosList: MutableList<String> = arrayListOf()
        val view = inflater.inflate(R.layout.component_recyclerview, container, false)

        if (supportContext != null) {
            supportContext?.photos?.let {
                // The photos field holds a JSON array of strings, parsed by Gson into separate
                // entries.
                photosList.addAll(Gson().fromJson(it, object : TypeToken<ArrayList<String>>() {}.type)
                )
            }
        }

        if (supportContext != null) {
            supportContext?.videos?.let {
                // The context's videos value is added as a single entry without parsing.
                photosList.add(it)
            }
        }

        if (supportData != null) {
            supportData?.photos?.let { photosList.addAll(Gson().fromJson(it, object : TypeToken<ArrayList<String>>() {}.type)) }
        }

        if (supportData != null) {
            supportData?.videos?.let {
                try {
                    // The videos value may be a JSON array or a plain string. For example,
                    // ["a","b"] adds two entries, while a bare URL fails to parse and is added
                    // whole in the catch.
                    photosList.addAll(Gson().fromJson(it, object : TypeToken<ArrayList<String>>() {}.type))
                } catch (e: Exception) {
                    photosList.add(it)
                }
            }
        }


        // When no media is found, the RecyclerView gets no adapter and the inflated view is
        // returned empty.
        if (photosList.size > 0) {
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
            val manager = GridLayoutManager(context, 2)
            recyclerView.layoutManager = manager
            // context!! requires the fragment to be attached. The callback receives the tapped
            // string, turns it into a Uri and lets the system pick an app to view it.
            recyclerView.adapter = SupportCardDetailsMediaAdapter(context!!, displayMet(), photosList) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(it)
                context?.startActivity(intent)
            }
            recyclerView.addItemDecoration(SpaceItemDecoration(40, 10, 40, 20))
        }

        return view
    }

    /**
     * Metrics come from the host activity's default display. Without an activity, the metrics are
     * returned unfilled.
     */
    private fun displayMet(): DisplayMetrics {
        val display: DisplayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(display)
        return display
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        @JvmStatic
        fun newInstance(support: SupportContextContentModel?, data: ReqOrRecReceiveModel?): SupportCardDetailsMediaFragment {

            val fragment = SupportCardDetailsMediaFragment()
            val bundle = Bundle()
            // These keys must match the ones read in onCreate. Null models are stored as null, and
            // the fragment then skips them.
            bundle.putSerializable("EXTRA_SupportContext", support)
            bundle.putSerializable("EXTRA_SupportData", data)
            fragment.arguments = bundle
            return fragment
        }
    }
}
