/*
 * Shows problem categories in an expandable list whose children can be ticked, and keeps the
 * chosen items in the AddSupportActivityModel shared with the host activity. onCreate asks the
 * view model to load problem data and reads the selection-type argument. onCreateView seeds the
 * current selection, builds the adapter over mList and observes the problem-list LiveData,
 * filtering groups by typeId against the first problem_alertDialog entry. Child taps toggle a
 * check image and add or remove the item in the view model, and onResume re-syncs the adapter with
 * the view model's selection.
 */
package com.velnevik.siruab_android_2018.customersupport.addsupport

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.AddSupportActivityModel
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemModel
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemSecondProblemsModel
import com.velnevik.siruab_android_2018.services.adapter.ProblemBaseExpandableListAdapter

class SelectProblemFragment : Fragment() {
    private var activityModel: AddSupportActivityModel? = null
    private var myAdapter: ProblemBaseExpandableListAdapter? = null
    /**
     * Filtered groups that back the adapter; the group positions in the click callbacks index into
     * this list.
     */
    private val mList: ArrayList<ProblemModel> = ArrayList()
    private val selectProblemList: ArrayList<ProblemSecondProblemsModel> = ArrayList()
    /**
     * Add type passed in through newInstance; it stays null when the fragment has no arguments.
     */
    private var selectType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Scoped to the activity, so this is the same view model instance the host activity
            // and the other tabs use.
            activityModel = ViewModelProviders.of(it).get(AddSupportActivityModel::class.java)
        }

        activityModel?.setProblemListData()
        selectType = arguments?.getString("EXTRA_Select", "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_select_problem, container, false)
        val exl: ExpandableListView = root.findViewById(R.id.select_problem_expandableView)
        activityModel?.findSelectProblemItem()?.let {
            selectProblemList.addAll(it)
        }
        // The double-bang on context throws if the fragment is not attached when its view is
        // created.
        myAdapter = ProblemBaseExpandableListAdapter(context!!, mList, selectProblemList)

        val observer = object :Observer<ArrayList<ProblemModel>>{
            override fun onChanged(collectData: ArrayList<ProblemModel>?) {
                val categories = context?.resources?.getStringArray(R.array.problem_alertDialog)
                // mList is cleared before refilling, so each emission fully replaces the groups
                // shown.
                mList.clear()
                collectData?.forEach { data ->
                    if(data.mainProblem.typeId == 6 && selectType == categories?.get(0)){
                        mList.add(data)
                    } else if (data.mainProblem.typeId != 6 && selectType != categories?.get(0)) {
                        mList.add(data)
                    }
                }
                myAdapter?.updateList(mList)
                myAdapter?.notifyDataSetChanged()
            }
        }

        exl.setAdapter(myAdapter)

        exl.setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener{
            override fun onGroupClick(parent: ExpandableListView?, v: View?, groupPosition: Int, id: Long): Boolean {
                // Refreshes the adapter's copy of the selection before a group opens; returning
                // false lets the list expand or collapse as usual.
                val list = activityModel?.findSelectProblemItem()
                myAdapter?.updateSelectList(list)
                return false
            }
        })

        exl.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(
                parent: ExpandableListView,
                v: View,
                groupPosition: Int,
                childPosition: Int,
                id: Long
            ): Boolean {
                val imgItemCheck = v.findViewById<ImageView>(R.id.exlist_item_cheak_image)
                // The check image's visibility serves as the selection state. If it is visible, a
                // tap removes the item from the view model and hides the mark; if it is invisible,
                // a tap does the reverse. For GONE it is only set to invisible, and the model is
                // not touched.
                when (imgItemCheck.visibility) {
                    View.VISIBLE -> {
                        val item = mList[groupPosition].secondProblems?.get(childPosition)
                        item?.let {
                            activityModel?.delSelectProblemItem(it)
                        }
                        imgItemCheck.visibility = View.INVISIBLE
                    }
                    View.INVISIBLE -> {
                        val item = mList[groupPosition].secondProblems?.get(childPosition)
                        item?.let {
                            activityModel?.addSelectProblemItem(it)
                        }
                        imgItemCheck.visibility = View.VISIBLE
                    }
                    else -> imgItemCheck.visibility = View.INVISIBLE
                }
                // Returning true marks the child click as handled.
                return true
            }
        })
        // Using the fragment as lifecycle owner delivers updates only while the fragment is
        // active.
        activityModel?.getProblemListData()?.observe(this, observer)

        return root
    }


    override fun onResume() {
        super.onResume()
        // Replaces the local copy of the selection with the view model's, so ticks made or removed
        // while other tabs were showing appear here.
        activityModel?.findSelectProblemItem()?.let { list ->
            selectProblemList.clear()
            selectProblemList.addAll(list)
            myAdapter?.updateSelectList(list)
            myAdapter?.notifyDataSetChanged()
        }
        myAdapter?.updateList(mList)
        myAdapter?.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun newInstance(selectType: String?) = SelectProblemFragment().apply {
            arguments = Bundle().apply {
                // Stored with putSerializable but read back with getString, which works because
                // the stored value is a String.
                putSerializable("EXTRA_Select", selectType)
            }
        }
    }
}
