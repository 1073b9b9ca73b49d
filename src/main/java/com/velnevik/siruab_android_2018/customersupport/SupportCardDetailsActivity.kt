/*
 * Shows the details of one support case as swipeable tabs. onCreate reads the case models and a
 * problems string from the launching intent and loads the user data, which then decides the action
 * bar colour. setFragment builds detailsList: a media tab, a status tab (only for users whose type
 * is not 0), a details tab, and one tab per product name. It then calls setToolbar, which wires
 * those fragments into the ViewPager and TabLayout. Which tab opens first depends on the user
 * type.
 */
package com.velnevik.siruab_android_2018.customersupport

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.MenuItem

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.ReqOrRecReceiveModel
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextContentModel
import com.velnevik.siruab_android_2018.models.uiModels.FragmentModel
import com.velnevik.siruab_android_2018.models.userinfoModel
import com.velnevik.siruab_android_2018.services.adapter.TabAdapter
import com.velnevik.siruab_android_2018.services.business.AuthService

import extension.setupWindow

@Suppress("UNCHECKED_CAST")
class SupportCardDetailsActivity : AppCompatActivity() {

    private var showModel: SupportContextContentModel? = null
    private var recModel: ReqOrRecReceiveModel? = null
    private var problems: String? = null
    /**
     * Tab order follows insertion order. setFragment fills this list once, and setToolbar reads it
     * afterwards.
     */
    private val detailsList: MutableList<FragmentModel> = mutableListOf()
    private var userData: userinfoModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow(this)
        setContentView(R.layout.activity_support_supprotcard_details)
        showModel = intent.getSerializableExtra("Model") as? SupportContextContentModel
        recModel = intent.getSerializableExtra("rModel") as? ReqOrRecReceiveModel
        problems = intent.getStringExtra("Problems")
        userData = AuthService().getUserData(this)
        setupActionBar()
        setFragment()
    }

    private fun setToolbar() {
        val tabLayout = findViewById<TabLayout>(R.id.activity_supportCard_details_tablelayout)
        val viewPager = findViewById<ViewPager>(R.id.details_viewpage)
        // Top padding pushes the tabs below the status bar and action bar. For example, a 168 px
        // action bar plus a 72 px status bar gives 240 px of padding.
        tabLayout.setPadding(0, getActionBarHeight() + getStatusBarHeight(), 0, 0)
        val adapter = TabAdapter(supportFragmentManager)

        detailsList.forEach {
            adapter.addFragment(it.fragment, it.title)
        }
        viewPager.adapter = adapter
        viewPager.offscreenPageLimit = 1
        tabLayout.setupWithViewPager(viewPager)
        // Both branches open the Details tab. For userType 0 the list is Media, Details, products,
        // so Details is index 1. For any other type, including null, the Status tab shifts Details
        // to index 2.
        when (userData?.userType) {
            0 -> {
                tabLayout.setBackgroundColor(getColor(R.color.f6_red))
                viewPager.currentItem = 1
            }
            1 -> {
                tabLayout.setBackgroundColor(getColor(R.color.f6_red))
                viewPager.currentItem = 2
            }
            else -> {
                viewPager.currentItem = 2
            }
        }
        // With three or fewer tabs, the tabs are fixed. Otherwise the layout's own tab mode is
        // kept.
        if (detailsList.size < 4) {
            tabLayout.tabMode = TabLayout.MODE_FIXED
        }
    }

    private fun setFragment() {
        val bundle = intent.extras
        // Media is always the first tab.
        detailsList.add(FragmentModel(getString(R.string.details_tab_media), SupportCardDetailsMediaFragment.newInstance(showModel, recModel)))

        // A null userData also passes this check, so the Status tab is added when no user data is
        // found.
        if (userData?.userType != 0) {
            detailsList.add(FragmentModel(getString(R.string.details_tab_status), SupportCardDetailsTimelineFragment.newInstance(showModel, recModel)))
        }

        detailsList.add(FragmentModel(getString(R.string.details_tab_details), SupportCardDetailsDetailsFragment.newInstance(showModel, problems, recModel)))


        // Each product name becomes its own tab, titled with that name. A missing list adds no
        // tabs.
        bundle?.getStringArrayList("Product")?.forEach { name ->
            detailsList.add(FragmentModel(name, SupportProductFragment.newInstance(name)))
        }
        // This must run after the list is filled, because setToolbar builds the adapter from
        // detailsList.
        setToolbar()
    }

    private fun getStatusBarHeight(): Int {
        // A zero id means the platform has no such dimen, and the status bar then adds nothing to
        // the padding.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    private fun getActionBarHeight(): Int {
        // Calculate ActionBar height
        val typedValue = TypedValue()
        // resolveAttribute returns false when the theme lacks actionBarSize, which yields 0.
        return if (theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            TypedValue.complexToDimensionPixelSize(typedValue.data, resources.displayMetrics)
        } else {
            0
        }
    }

    private fun setupActionBar() {
        val actionBar = supportActionBar

        // Types 0 and 1 get the red background. Any other type, or no user data, gets
        // side_nav_bar.
        when (userData?.userType) {
            0 -> actionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.f6_red))
            1 -> actionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.f6_red))
            else -> actionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.side_nav_bar))
        }

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        actionBar?.elevation = 0F
        // The title becomes the serial number only when a "Model" extra was passed.
        if (showModel != null && actionBar != null) {
            actionBar.title = showModel?.serialNumber
        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Up navigation closes this screen, but the item is still passed on to the superclass.
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
