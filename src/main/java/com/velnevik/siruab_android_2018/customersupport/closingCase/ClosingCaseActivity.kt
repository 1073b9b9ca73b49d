/*
 * Shows a closing-case screen as tabs in a ViewPager. onCreate reads the case identifiers, the
 * close type and the response codes from the intent. When a file code is present, it fetches the
 * response files behind a wait dialog and builds the tabs only after the reply arrives. Otherwise
 * it builds them at once. setViewUI then makes one fragment per title in closeTabTitle, hands the
 * shared fields to those fragments, and links the TabAdapter to the TabLayout.
 */
package com.velnevik.siruab_android_2018.customersupport.closingCase

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.MenuItem
import android.view.WindowManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.SupportCardDetailsMediaFragment
import com.velnevik.siruab_android_2018.models.ResponseFilesModel
import com.velnevik.siruab_android_2018.models.uiModels.FragmentModel
import com.velnevik.siruab_android_2018.services.adapter.TabAdapter
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ClosingCaseActivity : AppCompatActivity() {
    private lateinit var identifiers : String
    private val  responseCodes = arrayListOf<Int>()
    private var  showText :String = ""
    private var closeType  = false
    private val fragmentList = arrayListOf<FragmentModel>()
    /**
     * Filled only from the file reply, and before setViewUI runs. It stays empty when there is no
     * FileCode or the response is null.
     */
    val fileList = arrayListOf<ResponseFilesModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.component_tab_viewpage)
        // Passed to the first tab as the case id that its submit button sends.
        identifiers = intent.getStringExtra("identifiers")
        closeType = intent.getBooleanExtra("CloseType", false)
        val codeList = intent.getStringExtra("codeList")
        // A JSON int list such as "[3,7]" fills responseCodes. Any other text is kept as is and shown in
        // place of looked-up titles. With no extra, both stay empty.
        codeList?.let { cl ->
            try {
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // a list of Int rather than of Double.
                val listType = object : TypeToken<java.util.ArrayList<Int>>(){}.type
                val list :java.util.ArrayList<Int> = gson.fromJson(cl,listType)
                list.forEach {
                    responseCodes.add(it)
                }
            } catch (e : Exception){
                // not a JSON list of codes: show the raw text instead
                showText = cl
            }

        }
        setupActionBar()
        // Its presence alone decides whether the tabs wait for a network round trip.
        val fileCode = intent.getStringExtra("FileCode")
        if (fileCode != null){
            DialogManager.instance.showWaitDialog(this)
            SupperortCustomersAPIService.instance.getResponseFiles(this, fileCode) { response ->
                DialogManager.instance.closeWaitDialog()
                response?.let {res ->
                    val gson = Gson()
                    val listType = object : TypeToken<java.util.ArrayList<ResponseFilesModel>>(){}.type
                    // fileObject holds the file list as JSON array text, decoded the same way as
                    // the code list above.
                    val list :java.util.ArrayList<ResponseFilesModel> = gson.fromJson(res.fileObject,listType)
                    fileList.addAll(list)
                }
                // setViewUI inflates and binds views, so it is posted to the main thread instead
                // of running inside the callback.
                GlobalScope.launch(Dispatchers.Main) {
                    setViewUI()
                }
            }
        } else {
            setViewUI()
        }

    }

    fun setViewUI(){
        // The index in this array picks the fragment. With three titles, they map to response,
        // files and media in that order. Any titles beyond the second all get a
        // SupportCardDetailsMediaFragment.
        val tabtitle = resources.getStringArray(R.array.closeTabTitle)
        for ((index, title) in tabtitle.withIndex()) {
            when(index){
                0 -> {
                    val fra = ResponseDFragment.newInstance(identifiers,responseCodes,showText,closeType)
                    fragmentList.add(FragmentModel(title, fra))
                }
                1 -> {
                    val fra = ResponseMediaFragment.newInstance(fileList)
                    fragmentList.add(FragmentModel(title, fra))
                }
                else -> {
                    val fraMedia = SupportCardDetailsMediaFragment()
                    fragmentList.add(FragmentModel(title, fraMedia))
                }
            }
        }

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = findViewById<ViewPager>(R.id.viewpage)

        // Pads the tab strip's top by the theme's action bar height, which is 0 if the theme does
        // not define it.
        val actionBarHeight = getActionBarHeight()
        tabLayout.setPadding(0,actionBarHeight,0,0)

        val adapter = TabAdapter(supportFragmentManager)
        // Pages are added in fragmentList order, so page position matches the title array index.
        for (x in fragmentList){
            adapter.addFragment(x.fragment, x.title )
        }
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(findViewById(R.id.viewpage))
    }
    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.elevation = 0F //Remove shadow
        supportActionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.reddish_orange))
        // statusBarColor only takes effect with the translucent flag cleared and system-bar
        // backgrounds drawn by the window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = getColor(R.color.reddish_orange)
    }

    private fun getStatusBarHeight(): Int {
        var result = 0
        // Looks up the framework dimen by name. getIdentifier returns 0 when it is absent, which
        // leaves the result at 0.
        val resourceId = this.resources.getIdentifier("status_bar_height","dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    private fun  getActionBarHeight(): Int {
        val tv = TypedValue()
        // Resolves the theme's actionBarSize attribute and converts its complex dimension to
        // pixels for this display.
        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics);
        }
        return 0;
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {mi ->
            when (mi.itemId) {
                // The up button closes the screen. The call still falls through to super, whose
                // result is returned.
                android.R.id.home -> this.finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
