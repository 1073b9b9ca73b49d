/*
 * Hosts a tabbed support Q&A screen. On creation it stores the intent's "identifier" and "Des"
 * extras in an activity-scoped SupportQAViewModel and colours the action bar and status bar. It
 * then builds tabs from a fixed fragment list, filtered by the signed-in user's
 * positionIdentifier. Each matched position value yields a different subset of tabs, and any other
 * value leaves the pager with no tabs. Photo and video path lists returned to onActivityResult are
 * forwarded to the same view model.
 */
package com.velnevik.siruab_android_2018.customersupport.qaSupport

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
import android.view.WindowManager

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.SupportQAViewModel
import com.velnevik.siruab_android_2018.models.uiModels.FragmentModel
import com.velnevik.siruab_android_2018.services.adapter.TabAdapter
import com.velnevik.siruab_android_2018.services.business.AuthService

class SupportQaActivity : AppCompatActivity() {
    private var viewModel: SupportQAViewModel? = null
    /**
     * A fragment's index in this list also picks its tab title from R.array.supportHandleTitle, so
     * the two must stay in the same order.
     */
    private val createFragment: List<Fragment> = listOf(
        TSdeptFragment(),
        ReasonQAFragment(),
        ResponsibilitysFragment(),
        ResponseCodesFragment(),
        QaNotesFragment(),
        QaReplyFragment(),
        MaterialNumberFragment(),
        RespondsMediaFragment(),
        QaSendFragment()
    )
    /**
     * setView compares these values with the user's positionIdentifier to pick which tabs appear.
     */
    private val positionId = arrayOf("4b5e1c17-503b-4a04-a28a-4b69df7d1b0b",
        "032c5907-f5b5-4eb4-9ebf-b8df70055820",
        "1bd48e55-c86c-4395-9ae0-478fffa00c91",
        "45488fc7-7fbe-404b-99f9-f9af5107d0a7")
    /**
     * Fragments are matched by class name, so a fresh instance created here matches the instance
     * held in createFragment.
     */
    private val elccFragment = arrayOf(ReasonQAFragment().javaClass.name,
        ResponsibilitysFragment().javaClass.name,
        ResponseCodesFragment().javaClass.name,
        QaNotesFragment().javaClass.name,
        QaSendFragment().javaClass.name)
    private val addSupportFragmentList: MutableList<FragmentModel> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle? ) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qa_support)
        // ViewModelProviders.of(this) ties the model to this activity, so onActivityResult writes
        // into the same instance that survives configuration changes.
        viewModel = ViewModelProviders.of(this)[SupportQAViewModel::class.java]
        viewModel?.let{
            it.setId(intent.getStringExtra("identifier"))
        }
        viewModel?.let {
            it.setResonReply(intent.getStringExtra("Des"))
        }
        setupActionBar()
        setView()
    }
    private fun setView() {
        val userData = AuthService().getUserData(this)
        val userPosition = userData?.positionIdentifier
//      設定titleItems
        val tabLayout = findViewById<TabLayout>(R.id.qa_support_tablayout)
        val viewPager = findViewById<ViewPager>(R.id.qa_support_viewpage)
//      設定Tablayout的ActionBar高度
        tabLayout.setPadding(0, getActionBarHeight(), 0, 0)
        val supportHandleTitle = resources.getStringArray(R.array.supportHandleTitle)
        // For example, the first position keeps the five names in elccFragment, giving five tabs.
        // The second keeps only QaReplyFragment (index 5) and QaSendFragment (index 8), titled
        // supportHandleTitle[5] and [8]. The third keeps every fragment except QaReplyFragment,
        // giving eight tabs.
        for((index, value) in createFragment.withIndex()) {
            if (userPosition == positionId[0]) {
                if (elccFragment.contains(value.javaClass.name)) {
                    addSupportFragmentList.add(FragmentModel(supportHandleTitle[index], value))
                }
            } else if (userPosition == positionId[1]) {
                if (value.javaClass.name == QaReplyFragment().javaClass.name ||
                        value.javaClass.name == QaSendFragment().javaClass.name) {
                    addSupportFragmentList.add(FragmentModel(supportHandleTitle[index], value))
                }
            } else if (userPosition == positionId[2]) {
                if (value.javaClass.name != QaReplyFragment().javaClass.name){
                    addSupportFragmentList.add(FragmentModel(supportHandleTitle[index], value))
                }
            }
        }
        val pagerAdapter = TabAdapter(supportFragmentManager)
        for (item in addSupportFragmentList) {
            pagerAdapter.addFragment(item.fragment, item.title)
        }
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
        // With fewer than four tabs, for example the two for the second position, the tabs share
        // the full width. Otherwise the layout's own tab mode stays.
        if (addSupportFragmentList.size < 4) {
            tabLayout.tabMode = TabLayout.MODE_FIXED
        }
    }
    private fun setupActionBar() {
        val actionBar = supportActionBar
        actionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.f6_red))
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        actionBar?.elevation = 0F
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = this.getColor(R.color.f6_red)
    }
    /**
     * Returns 0 when the theme does not resolve actionBarSize, so the tab layout then gets no top
     * padding.
     */
    private fun getActionBarHeight(): Int {
        var actionBarHeight = 0
        val tv = TypedValue()
        if (this.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        return actionBarHeight
    }
    /**
     * Only RESULT_OK results that carry non-null data and a non-null path list reach the view
     * model. Cancelled results, other request codes and missing extras are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                42141 -> {
                    if (data != null) {
                        val list = data.getStringArrayListExtra("EXTRA_IMAGE_PATH")
                        list?.let {
                            viewModel?.addPhoto(it)
                        }
                    }
                }
                53213 -> {
                    if (data != null) {
                        val list = data.getStringArrayListExtra("EXTRA_VIDEO_PATH")
                        list?.let {
                            viewModel?.addVideo(it)
                        }
                    }
                }
            }
        }
    }
//    Set ActionBar Back Button
    override fun onOptionsItemSelected(item: MenuItem? ): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
