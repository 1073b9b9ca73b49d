/*
 * Shows the handling tabs for one support case. onCreate copies the intent's "identifier" and
 * "type" extras into the activity-scoped SupportDealerViewModel before setView builds the tabs, so
 * the tab fragments can read them from the same instance. The type decides whether the
 * response-code page appears. setupActionBar colors the action bar and status bar red, and the tab
 * strip is padded down by the theme's action bar height.
 */
package com.velnevik.siruab_android_2018.customersupport.dealerSolving

import android.arch.lifecycle.ViewModelProviders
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
import com.velnevik.siruab_android_2018.customersupport.viewmodels.SupportDealerViewModel
import com.velnevik.siruab_android_2018.models.uiModels.FragmentModel
import com.velnevik.siruab_android_2018.services.adapter.TabAdapter

class DealerSovingActivity : AppCompatActivity() {


    private lateinit var viewModel: SupportDealerViewModel
    /**
     * The order matches the supportDealer string array, because titles are picked by the same
     * index.
     */
    private val createFragment: List<Fragment> =
        listOf(ResponseCodeFragment() , ProcessReFragment() , SendFragment())
    /**
     * Holds only the title and fragment pairs that pass the type check in setView.
     */
    private val addSupportFragmentList = ArrayList<FragmentModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qa_support)
        viewModel =
            ViewModelProviders.of(this).get(SupportDealerViewModel::class.java)
        viewModel.id = intent.getStringExtra("identifier")
        // When the extra is missing, the type falls back to CONTENT_DEALER, which shows all three
        // tabs.
        viewModel.type = intent.getIntExtra("type" , viewModel.CONTENT_DEALER)
        setupActionBar()
        setView()
    }


    private fun setView() {
        val tabLayout =
            findViewById<TabLayout>(R.id.qa_support_tablayout)
        val viewPage = findViewById<ViewPager>(R.id.qa_support_viewpage)
        val actionBarHeight = getActionBarHeight()
        // The padding is 0 when the theme defines no actionBarSize.
        tabLayout.setPadding(0, actionBarHeight, 0, 0)
        val strArray = this.resources.getStringArray(R.array.supportDealer)
        createFragment.forEachIndexed { index, fragment ->
            if (viewModel.type == viewModel.CONTENT_DEALER || index != 0) {
                addSupportFragmentList.add(FragmentModel(strArray[index], fragment))
            }
        }


        // Uses the activity's own fragment manager, because the pages belong directly to this
        // activity.
        val adapter = TabAdapter(this.supportFragmentManager)
        addSupportFragmentList.forEach {
            adapter.addFragment(it.fragment, it.title)
        }
        viewPage.adapter = adapter
        // MODE_FIXED splits the strip's width evenly among the two or three tabs.
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.setupWithViewPager(viewPage)
    }

    private fun setupActionBar() {
        val actionBar = supportActionBar
        actionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this , R.color.f6_red))
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        actionBar?.elevation = 0.0F
        /** Color the status bar to match the action bar. */
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = getColor(R.color.f6_red)
    }

    // Get actionBar height
    private fun getActionBarHeight(): Int {
        var actionBarHeight = 0
        val tv = TypedValue()
        // resolveAttribute returns false when the theme lacks the attribute. For example, a 56dp
        // value at density 2.0 converts to 112 pixels.
        if (theme.resolveAttribute(android.R.attr.actionBarSize , tv , true)) {
            actionBarHeight =
                TypedValue.complexToDimensionPixelSize(tv.data , resources.displayMetrics)

        }
        return actionBarHeight
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // The Up arrow just closes this activity and returns to the one below it.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
