/*
 * Hosts a tabbed, multi-step form for adding a support entry, and the set of tabs depends on the
 * "keyWord" intent extra. That extra is stored in an AddSupportActivityModel that the fragments
 * fetch from the same activity scope. onCreate must set the add type before setFragmentData
 * filters the fixed createFragment list into addSupportFragmentList and hands it to a TabAdapter
 * on the ViewPager. Results from the video and image pickers and from a ZXing QR scan come back
 * through onActivityResult and are passed into the shared view model. A touch-down anywhere hides
 * the keyboard, and the home button finishes the activity.
 */
package com.velnevik.siruab_android_2018.customersupport.addsupport

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.MenuItem
import android.view.MotionEvent
import android.widget.Toast

import com.google.zxing.integration.android.IntentIntegrator
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.AddSupportActivityModel
import com.velnevik.siruab_android_2018.models.uiModels.FragmentModel
import com.velnevik.siruab_android_2018.services.adapter.TabAdapter
import com.velnevik.siruab_android_2018.services.shared.ToolLibrary

class AddSupportActivity : AppCompatActivity() {
    private var viewModel: AddSupportActivityModel? = null
    /**
     * Fixed order of candidate tabs. Its indexes line up with the addSupportTabName string array,
     * so each fragment's title is fragmentName at the same index, even when some entries are
     * skipped.
     */
    private val createFragment = listOf<Fragment>(
        SelectProblemFragment(),
        ProblemDescriptionFragment(),
        AddNumberFragment(),
        AddECandMNFragment(),
        AddMachineCodeFragment(),
        AddMediaFragment()
    )
    /**
     * Title and fragment pairs that are actually shown. setFragmentData fills it and
     * setToolbarAndViewPage reads it; nothing clears it, so running setFragmentData twice would
     * add duplicate tabs.
     */
    private val addSupportFragmentList: MutableList<FragmentModel> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_support_new)
        //init Add support activity ViewModel
        viewModel = ViewModelProviders.of(this).get(AddSupportActivityModel::class.java)
        // Must run before setFragmentData, because the tab filter and SelectProblemFragment's
        // argument both read the add type back from the view model.
        viewModel?.setAddType(intent.getStringExtra("keyWord"))

        setFragmentData()
        setupActionBar()
    }

    private fun setFragmentData(){
        val fragmentName = resources.getStringArray(R.array.addSupportTabName)

        // When the add type equals addSupportMenu2, only two tabs are kept. For example,
        // createFragment indexes 1 and 4 give the description and media tabs, titled
        // fragmentName[1] and fragmentName[4].
        when(viewModel?.getAddType() == getString(R.string.addSupportMenu2)){
            true -> {
                createFragment.forEachIndexed { index, fragment ->
                    when (fragment.javaClass.name) {
                        // Matching is by class name, so a throwaway instance is built here only to
                        // read that name.
                        ProblemDescriptionFragment().javaClass.name -> {
                            val model =
                                FragmentModel(
                                    fragmentName[index],
                                    fragment
                                )
                            addSupportFragmentList.add(model)
                        }
                        AddMediaFragment().javaClass.name -> {
                            val model =
                                FragmentModel(
                                    fragmentName[index],
                                    fragment
                                )
                            addSupportFragmentList.add(model)
                        }
                    }
                }
            }
            // Every other add type keeps all the tabs, except that AddECandMNFragment may be
            // dropped.
            false -> {
                //if problem type
                createFragment.forEachIndexed { index, fragment ->
                    when (fragment.javaClass.name) {
                        /**
                         * For  SelectProblemFragment.class
                         */
                        SelectProblemFragment().javaClass.name -> {
                            // The instance already in createFragment is swapped for one built by
                            // newInstance, so the tab receives the add type as its argument.
                            val f = SelectProblemFragment.newInstance(viewModel?.getAddType())
                            val model =
                                FragmentModel(
                                    fragmentName[index],
                                    f
                                )
                            addSupportFragmentList.add(model)
                        }
                        else -> {
                            /**
                             * For AddECandMNFragment.class
                             * only added when addType is the first problem_alertDialog entry
                             */
                            if (
                                viewModel?.getAddType() != resources.getStringArray(R.array.problem_alertDialog)[0]
                                && fragment.javaClass.name == AddECandMNFragment().javaClass.name
                            ) {
                                // Skips only this index; the remaining fragments still take their
                                // titles from their own original index.
                                return@forEachIndexed
                            } else {
                                val model =
                                    FragmentModel(
                                        fragmentName[index],
                                        fragment
                                    )
                                addSupportFragmentList.add(model)
                            }
                        }
                    }
                }
            }
        }
        setToolbarAndViewPage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                //for video
                53213 -> {
                    // A missing intent or a missing path extra leaves the view model untouched.
                    data?.let {
                        it.getStringArrayListExtra("EXTRA_VIDEO_PATH")?.let { list ->
                            viewModel?.addAllVideoList(list)
                        }
                    }
                }
                //for image
                42141 -> {
                    data?.let {
                        it.getStringArrayListExtra("EXTRA_IMAGE_PATH")?.let { list ->
                            viewModel?.addAllPhotoList(list)
                        }
                    }
                }
                //for Qr Code
                IntentIntegrator.REQUEST_CODE -> {
                    // The machine code is the text after the first '=' and before the first '$'.
                    // For "id=AB12$x", startIndex is 3 and '$' is at 7, so "AB12" is stored. With
                    // no '=', startIndex is 0, and any '$' after position 0 still gives a code. A
                    // missing '$', or one at or before startIndex, shows "Not Code" instead.
                    val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                    result.contents?.let {
                        val startIndex =
                            it.indexOf("=") + 1
                        if (it.indexOf("$") > startIndex) {
                            val endIndex =
                                it.indexOf("$")
                            val code = it.substring(startIndex, endIndex)
                            viewModel?.addMachineCode(code)
                        } else {
                            Toast.makeText(applicationContext, "Not Code", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            }
        }
    }

    private fun setToolbarAndViewPage() {
        val tabLayout = findViewById<TabLayout>(R.id.add_support_tabLayout)
        val adapter = TabAdapter(supportFragmentManager)
        val viewPager = findViewById<ViewPager>(R.id.add_support_viewpage)
        // The top padding is the status bar height plus the action bar height in pixels; for
        // example, 63 plus 147 starts the tabs 210 px down.
        tabLayout.setPadding(
            0, (getStatusBarHeight() + getActionBarHeight()), 0, 0
        )
        // Tabs appear in addSupportFragmentList order, each titled from its FragmentModel.
        addSupportFragmentList.forEach {
            adapter.addFragment(
                it.fragment,
                it.title
            )
        }
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
    }

    //set toolbar
    private fun setupActionBar() {
        // When there is no support action bar, all of this styling is skipped.
        supportActionBar?.let { actionBar ->
            actionBar.setBackgroundDrawable(
                ContextCompat.getDrawable(this,
                R.drawable.side_nav_bar)
            )
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.elevation = 0.0f
        }
    }

    private fun getStatusBarHeight(): Int {
        // Looks up the platform's status_bar_height dimension by name; if no such resource is
        // found, the id is 0 and the height counts as 0.
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return when (resId > 0) {
            true -> resources.getDimensionPixelSize(resId)
            else -> 0
        }
    }

    private fun getActionBarHeight(): Int {
        val tv = TypedValue()
        // Resolves the theme's actionBarSize attribute to pixels; if it cannot be resolved, 0 is
        // returned and the padding shrinks to the status bar alone.
        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(
                tv.data,
                resources.displayMetrics
            )
        }
        return 0
    }

    //點畫面隱藏鍵盤
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN triggers the hide, so each tap hides the keyboard once. The event is
        // still forwarded afterwards, so views receive it normally.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            ToolLibrary().hideKeyboard(this, ev, currentFocus)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home/up item closes the screen, and the call still falls through to the superclass.
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
