/*
 * Shows a single-column list for one support id taken from the launching intent, and opens a
 * details screen when a row is tapped. readData asks the API service for support contexts and,
 * when none come back, asks for requests or receipts instead; each result is put on the main
 * dispatcher to build the RecyclerView. A row tap goes through getData, which fetches the row's
 * problem record, packs the problem text and an optional product list into a bundle, and starts
 * SupportCardDetailsActivity. The list reloads in onRestart whenever the activity comes back into
 * view.
 */
package com.velnevik.siruab_android_2018.customersupport

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.TypedValue
import android.view.MenuItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.ReqOrRecReceiveModel
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextContentModel
import com.velnevik.siruab_android_2018.models.supportCustomerProblems.SupportCustomerProblems
import com.velnevik.siruab_android_2018.services.adapter.SupportContextAdapter
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import extension.setupWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SupportCardActivity : AppCompatActivity() {



    private var actionBarTitle : String? = null
    private var mainSupportId : String? = null
    private var statusCode : String? = null
    /**
     * Holds the latest contexts; readData clears it before refilling, so a reload replaces the
     * rows instead of appending duplicates.
     */
    val arrayContent :ArrayList<SupportContextContentModel> = ArrayList()
    val reqList: ArrayList<ReqOrRecReceiveModel> = ArrayList()




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow(this)
        setContentView(R.layout.component_recyclerview)
        DialogManager.getInstance().showWaitDialog(this)

        // A missing extra yields null; with a null mainSupportId, readData makes no request at
        // all.
        mainSupportId = intent.getStringExtra("mainSupportIdentifier")
        statusCode = intent.getStringExtra("problemType")
        actionBarTitle = intent.getStringExtra("titleName")

        setupActionBar()
        readData()

    }

    override fun onRestart() {
        super.onRestart()
        // Reloads so that a return from another screen, such as the details activity, shows
        // current data.
        this.readData()
    }

    //Loads the support contexts; falls back to the requests/receipts when there are none
    private fun readData() {

        mainSupportId?.let {main ->
            SupperortCustomersAPIService.getInstance().getSupportContexts(this,main) {
                // A null or empty context list leads to the request/receipt fetch below, so the
                // adapter gets only one kind of data.
                if (it != null && it.size > 0) {

                    arrayContent.clear()
                    arrayContent.addAll(it)
                    // The view is built on the main dispatcher because the code doesn't rely on
                    // which thread runs the API callback.
                    GlobalScope.launch (Dispatchers.Main) {
                        setupView(arrayContent,ArrayList())
                        DialogManager.getInstance().closeWaitDialog()
                    }


                }else {
                    SupperortCustomersAPIService.getInstance().fechROR(this,main) { list ->

                        if (list != null) {

                            reqList.clear()
                            reqList.addAll(list)
                            GlobalScope.launch (Dispatchers.Main) {
                                setupView(ArrayList() ,reqList)
                            }
                        }
                            // Closes the wait dialog even when the request list is null, which
                            // leaves the view unchanged.
                            DialogManager.getInstance().closeWaitDialog()


                    }
                }
            }
        }

    }

    fun setupView(contentList: ArrayList<SupportContextContentModel>, reqOrRecList: ArrayList<ReqOrRecReceiveModel>) {


        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        // A span count of 1 lays the grid out as a single column.
        mRecyclerView.layoutManager = GridLayoutManager(this,1)
        // Each call builds a new adapter. The click callback gets a content item, a request, or
        // both; each non-null one calls getData, so both together would start two activities.
        mRecyclerView.adapter = SupportContextAdapter(applicationContext,contentList,reqOrRecList, true) { content, request ->

            val intent = Intent(this,SupportCardDetailsActivity::class.java)

            content?.let {
                intent.putExtra("Model", it)
                // The context's contextBarCode is passed as the product argument and is later
                // parsed as a JSON string array.
                this.getData(intent,it.contextBarCode,it.identifier)

            }
            request?.let {
                intent.putExtra("rModel", it)
                this.getData(intent,null,it.identifier)
            }

        }
        // Top padding is the sum of the two bar heights; for example, 112 px for the action bar
        // plus 48 px for the status bar gives 160 px.
        mRecyclerView.setPadding(0, getActionBarHeight() + getStatusBarHeight(), 0, 0)
    }





    private fun getData(intent: Intent, product: String?, supportID: String) {

        val bundle = Bundle()

        DialogManager.getInstance().showWaitDialog(this)

        SupperortCustomersAPIService.getInstance().fetchContextProblems(this,supportID) { problems: SupportCustomerProblems? ->
            problems?.let {
                // The problem field holds a JSON array of ids, and the TypeToken keeps the generic
                // list type that Gson needs.
                val problemIds = Gson().fromJson<ArrayList<String>>(it.problem, object : TypeToken<ArrayList<String>>() {

                }.type)
                var problems = ""
                // Each id is resolved against problemType and ids with no match are skipped; for
                // example, ids "3" and "7" resolving to "A" and "B" give "A\nB".
                for (secondIndex in problemIds) {
                    val secondProblem = AuthService().getProblemSecond(this, "${it.problemType}", secondIndex)
                    if (secondProblem != null) {
                        if (problems.isNotEmpty()) {
                            problems += "\n"
                        }
                        problems += secondProblem
                    }
                    // This overwrites the same key on each pass, so the last value is the full
                    // joined text; an empty id array puts no "Problems" key at all.
                    bundle.putSerializable("Problems", problems)
                }
            }

            // The dialog closes before navigation whether or not the problem record was null.
            DialogManager.getInstance().closeWaitDialog()


            // Only context rows carry product data; requests pass null and take the branch that
            // adds just the problem bundle.
            product?.let {
                bundle.putStringArrayList("Product", Gson().fromJson<ArrayList<String>>(it, object : TypeToken<ArrayList<String>>() {

                }.type))
                intent.putExtras(bundle)
                this.startActivityOnMain(intent)
            } ?: this.startActivityOnMain(intent.putExtras(bundle))
        }
    }

    private fun startActivityOnMain(intent:Intent) {
        // startActivity runs on the main dispatcher because the API callback that reaches this
        // point may run on another thread.
        GlobalScope.launch (Dispatchers.Main) {
            startActivity(intent)
        }
    }



    /***********************************************************************************************
     *                                                                                             *
     *                                           Status bar height                                 *
     *                                                                                             *
     * **********************************************************************************************
     */
    private fun getStatusBarHeight(): Int {
        var result = 0
        // Looks up the platform's status bar dimension by name; a result of 0 means it wasn't
        // found, and the height then stays 0.
        val resourceId = this.resources.getIdentifier("status_bar_height", "dimen", "android")

        if (resourceId > 0) {
            result = this.resources.getDimensionPixelSize(resourceId)
        }
        return result


    }

    /***********************************************************************************************
     *                                                                                             *
     *                                           Action bar height                                 *
     *                                                                                             *
     * **********************************************************************************************
     */
    private fun getActionBarHeight() : Int {
        var result = 0
        val tv = TypedValue()
        // When the theme's actionBarSize resolves, its packed dimension is converted to pixels
        // with the current display metrics; otherwise the height is 0.
        if (this.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            result = TypedValue.complexToDimensionPixelSize(tv.data, this.resources.displayMetrics)
        }

        return result
    }



    private fun setupActionBar() {

        val actionBar = this.supportActionBar

        actionBar?.setBackgroundDrawable(this.let {
            // A colour resource is loaded as a drawable to use as the action bar background.
            ContextCompat.getDrawable(it, R.color.white_def)

        })

        actionBar?.setHomeAsUpIndicator(R.drawable.ic_back_o)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        actionBar?.elevation = 0.0f

        if (actionBarTitle != null ) {
            // The two-argument fromHtml exists from API 24 (N); older devices use the
            // single-argument form. Both wrap the title in a font tag to colour it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                actionBar?.title = Html.fromHtml("<font color='#f04123'>$actionBarTitle</font>", Html.FROM_HTML_MODE_LEGACY)


            } else {
                actionBar?.title = Html.fromHtml("<font color='#f04123'>$actionBarTitle</font>")
            }
        }
    }



    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            // The up arrow closes this screen; the item is still passed to the superclass.
            if (it.itemId == android.R.id.home) {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
