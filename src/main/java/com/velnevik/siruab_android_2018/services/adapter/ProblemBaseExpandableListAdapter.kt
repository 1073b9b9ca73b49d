/*
 * Supplies an ExpandableListView with rows: each group row shows the title of a ProblemModel's
 * mainProblem, and its children are that model's secondProblems. A second list of selected
 * ProblemSecondProblemsModel items decides, by id match, whether each child row shows its check
 * image. Both lists are owned copies that are filled at construction and replaced wholesale by
 * updateList and updateSelectList. Views are built through the layouts component_exlist_group and
 * component_exlist_item.
 */
package com.velnevik.siruab_android_2018.services.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemModel
import com.velnevik.siruab_android_2018.models.ProblemListDatasModels.ProblemSecondProblemsModel

class ProblemBaseExpandableListAdapter(val context: Context, items:ArrayList<ProblemModel>,problemList:ArrayList<ProblemSecondProblemsModel>): BaseExpandableListAdapter() {
    /**
     * Group source, indexed directly by groupPosition in every getter.
     */
    private val list = ArrayList<ProblemModel>()
    /**
     * Selected items, compared against children only by id.
     */
    private val selectProblem = ArrayList<ProblemSecondProblemsModel>()


    /**
     * addAll copies the elements, so later changes to the caller's lists do not reach this
     * adapter.
     */
    init {
        list.addAll(items)
        selectProblem.addAll(problemList)
    }

    /**
     * Passing null leaves the group list empty, so getGroupCount returns 0.
     */
    fun updateList(addList:ArrayList<ProblemModel>?){
        list.clear()
        addList?.let {
            list.addAll(addList)
        }
    }

    fun updateSelectList(updateList:ArrayList<ProblemSecondProblemsModel>?){
        selectProblem.clear()
        updateList?.let {
            selectProblem.addAll(updateList)
        }
    }

    override fun getGroupCount(): Int {
        return list.size
    }

    override fun getGroup(groupPosition: Int): ProblemModel {
        return list[groupPosition]
    }

    /**
     * Returns null when the group has no secondProblems list; an out-of-range childPosition throws
     * as on any list index.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): ProblemSecondProblemsModel? {
        return list[groupPosition].secondProblems?.let {
            it[childPosition]
        }
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        // The row is inflated anew on every call
        val inflater = LayoutInflater.from(context)
        val row = inflater.inflate(R.layout.component_exlist_group, parent, false)
        val holder = ViewHolderGroup()
        holder.textTitle = row.findViewById(R.id.exlist_group_title)
        // カスタマイズする項目が増えたらここで findViewById
        row.setTag(holder)
        holder.textTitle?.text = list[groupPosition].mainProblem.title
        // findViewById したものに値をセットすればOK
        return row
    }

    /**
     * A null secondProblems list counts as zero children.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        var count = 0
        list[groupPosition].secondProblems?.let {
            count = it.size
        }
        return count
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        // The row is inflated anew on every call
        val inflater = LayoutInflater.from(context)
        val row = inflater.inflate(R.layout.component_exlist_item, parent, false)
        val holder = ViewHolderItem()
        holder.textTitle = row.findViewById(R.id.exlist_item_title)
        holder.imageView = row.findViewById(R.id.exlist_item_cheak_image)
        row.setTag(holder)
        holder.textTitle?.let {
            it.text = list[groupPosition].secondProblems?.let {
                it[childPosition]?.title
            }
        }

        // Example: selected ids [3, 7] and a child with id 7 put one entry here, so the image
        // shows; a child with id 5 leaves it empty.
        val chekArray = ArrayList<ProblemSecondProblemsModel>()
        // 配列の分ループ
        for (p in selectProblem){
            // IDが一致していたら末尾に追加
            list[groupPosition].secondProblems?.let {
                if (p.id == it[childPosition]?.id){
                    chekArray.add(p)
                }
            }

        }

        // IDが一致しているものがない場合は0になるのでその場合はチェックボックスを非表示
        holder.imageView?.let{
            // INVISIBLE hides the image but keeps its space, so row layout stays the same whether
            // or not it is checked.
            it.visibility =  if(chekArray.isEmpty()) View.INVISIBLE else View.VISIBLE
        }
        return row
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    private class ViewHolderGroup {
        var textTitle: TextView? = null
    }

    private class ViewHolderItem {
        var textTitle: TextView? = null
        var imageView: ImageView? = null
    }

}
