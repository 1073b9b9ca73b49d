/*
 * Shows a list of support entries held in AddSupportListViewModel, adds new entries returned by
 * AddSupportActivity, and on the add button uploads their media and submits them. onCreate reads
 * the "KeyWord" extra into the view model, then builds the action bar and the RecyclerView from
 * the view model's lists. The menu starts AddSupportActivity for a result, and the request code is
 * picked by keyword. onActivityResult stores the returned model, and onResume pushes the stored
 * lists into the adapter. onClick names each media file, uploadObj uploads them, and
 * addSupportCustomer or addReq maps the returned names back to their items before posting to the
 * normal or dealer endpoint.
 */
package com.velnevik.siruab_android_2018.customersupport.containers

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.addsupport.AddSupportActivity
import com.velnevik.siruab_android_2018.customersupport.viewmodels.AddSupportListViewModel
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.ReqOrRecommendModel
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.SupportContextDatasModel
import com.velnevik.siruab_android_2018.models.UpFileModel
import com.velnevik.siruab_android_2018.services.adapter.AddSupportListAdapter
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

import java.text.SimpleDateFormat
import java.util.Date

class AddSupportListActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var viewModel:AddSupportListViewModel
    private var myAdapter: AddSupportListAdapter? = null
    /**
     * Starts as the intent extra and is replaced by the choice in showAlertDialog; it decides
     * which request code goAddListActivity uses, and while it is null the add menu item does
     * nothing.
     */
    private var keyWord:String? = null

    /**
     * These codes are both startActivityForResult request codes and the type tag passed to
     * uploadObj, so one value routes both the returned model and the submit step.
     */
    companion object {
        const val ADD_CUSTOMER_RESULT = 201
        const val ADD_REQ_OR_REC = 202
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_support_card)

        // Obtained through ViewModelProviders, so the lists it holds outlive configuration changes
        // and are not rebuilt on rotation.
        viewModel = ViewModelProviders.of(this).get(AddSupportListViewModel::class.java)
        keyWord = intent.getStringExtra("KeyWord")
        keyWord?.let {
            viewModel.setAddType(it)
        }
        // Runs before setView, which hands getIssuesList() to the adapter.
        viewModel.findIssuesList()
        setupAction()
        // Comes after setAddType because setupAction reads getAddType() for the colored title.
        setView()
        findViewById<Button>(R.id.add_support_button).setOnClickListener(this)
    }

    private fun setView() {
        findViewById<RecyclerView>(R.id.add_support_card_recyclerview).apply {

            myAdapter = AddSupportListAdapter(this@AddSupportListActivity, viewModel.getIssuesList())
            // Top padding is the action bar height plus the status bar height; for example, 168 px
            // plus 72 px gives 240 px, so the first row is not drawn under the bars.
            setPadding(0, getActionBarHeight() + getStatsBarHeight(),0,0)
            // One span makes the grid behave as a single vertical list.
            layoutManager = GridLayoutManager(this@AddSupportListActivity, 1)
            adapter = myAdapter
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled screen stores nothing; the as? cast yields null
     * for a missing or differently typed "Model" extra, and that case is skipped too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(resultCode){
            Activity.RESULT_OK ->{
                when(requestCode){
                    ADD_CUSTOMER_RESULT ->{
                        val model = data?.getSerializableExtra("Model") as? SupportContextDatasModel
                        model?.let {
                            viewModel.setAddList(it)
                        }
                    }
                    ADD_REQ_OR_REC ->{
                        val model = data?.getSerializableExtra("Model") as? ReqOrRecommendModel
                        model?.let {
                            viewModel.setRORModel(it)
                        }
                    }
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // On return from AddSupportActivity, onActivityResult runs before onResume, so the model
        // stored there reaches the adapter here.
        viewModel.getAddList()?.let { myAdapter?.addItem(it) }
        viewModel.getRORList()?.let { myAdapter?.addReqItem(it) }
    }

    private fun setupAction() {
        supportActionBar?.apply {
            setBackgroundDrawable(getDrawable(R.color.white_fb))
            setHomeAsUpIndicator(R.drawable.ic_back_o)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
            elevation = 0F
            viewModel.getAddType()?.let { title ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    this.title = Html.fromHtml("<font color='#f94f27'>$title</font>",Html.FROM_HTML_MODE_LEGACY)
                }else{
                    this.title = Html.fromHtml("<font color='#f94f27'>$title</font>")
                }

            }
        }
        // Clearing the translucent flag and asking to draw system bar backgrounds makes the status
        // bar an opaque bar drawn by the window, which matches the padding added in setView.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    private fun getStatsBarHeight(): Int {
        // getIdentifier returns 0 when the platform dimension is absent, and the height then falls
        // back to 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId);
        } else {
            0
        }
    }

    private fun getActionBarHeight(): Int {
        val tv = TypedValue();
        // If the theme does not resolve actionBarSize, the height counts as 0 and only the status
        // bar height pads the list.
        return if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        } else {
            0
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.add_support_button ->{

                // One millisecond timestamp prefixes every file name in this submit, so the names
                // from one press share a prefix and differ only by their index markers.
                val timeStamp = SimpleDateFormat("yyyyMMddHHmmssSSS").format(Date())

                val imageArray = ArrayList<UpFileModel>()
                val videoArray = ArrayList<UpFileModel>()
                val addList = viewModel.getAddList()
                var reqList = viewModel.getRORList()
                // Only one list is submitted per press; the customer list wins whenever it is
                // non-empty, and the request or recommendation list is used only otherwise.
                if (addList != null && addList.size > 0){
                    addList.withIndex().forEach { (index, model) ->


                        //Add photos
                        model.photos.withIndex().forEach{(i, str) ->
                            val stringBuilder = StringBuilder()
                            // The name is built as timestamp, "P", item index, "I", photo index;
                            // for item 2, photo 0 it ends in "P2I0", the marker addSupportCustomer
                            // looks for.
                            stringBuilder.append(timeStamp).append("P").append(index).append("I").append(i)
                            val fObj = UpFileModel(stringBuilder.toString(), str)
                            imageArray.add(fObj)
                        }
                        //Add Video
                        if (model.videos.length > 0){
                            val stringBuilder = StringBuilder()
                            // Here videos is a single string, so each item gives at most one
                            // video, named with the timestamp, "V" and the item index, as in
                            // "...V2".
                            stringBuilder.append(timeStamp).append("V").append(index)
                            val fObj = UpFileModel(stringBuilder.toString(), model.videos)
                            videoArray.add(fObj)
                        }

                    }
                    // The wait dialog opens before either branch and is closed only in the upload
                    // or submit callbacks.
                    DialogManager.getInstance().showWaitDialog(this)
                    if(imageArray.size > 0 || videoArray.size >0){
                        this.uploadObj(imageArray,videoArray, ADD_CUSTOMER_RESULT)
                        Log.d("TAG SA", "p:${imageArray.size} v:${videoArray.size}")
                    }else{
                        // With no media, the entries are submitted directly with an empty name
                        // list, and addSupportCustomer then leaves every item with no photos.
                        this.addSupportCustomer(ArrayList())
                    }

                }else if(reqList != null && reqList.size > 0){
                    reqList.withIndex().forEach { (index, model) ->
                        model.photos.withIndex().forEach{(i, str) ->
                            val sb = StringBuilder()
                            sb.append(timeStamp).append("P").append(index).append("I").append(i)
                            val fObj = UpFileModel(sb.toString(), str)
                            imageArray.add(fObj)
                        }
                        if (model.videos.isNotEmpty()){
                            val sb = StringBuilder()
                            sb.append(timeStamp).append("V").append(index)
                            // Only the first entry of the videos list is uploaded, under the same
                            // "V<index>" naming.
                            val str = model.videos[0]
                            val fObj = UpFileModel(sb.toString(), str)
                            videoArray.add(fObj)
                        }
                    }
                    DialogManager.getInstance().showWaitDialog(this)
                    if(imageArray.size > 0 || videoArray.size >0){
                        this.uploadObj(imageArray, videoArray, ADD_REQ_OR_REC)
                    }else{
                        this.addReq(ArrayList())
                    }
                }
            }
        }
    }

    /**
     * The callback receives the uploaded names or null; null closes the wait dialog and shows the
     * upload failure message, and a list goes to the submit method chosen by type.
     */
    private fun uploadObj(photoFile:ArrayList<UpFileModel>, videoFile:ArrayList<UpFileModel>, type:Int) {

        SupperortCustomersAPIService.getInstance().uploadObj(this, photoFile, videoFile) { upFileNames ->
            if (upFileNames != null) {
                when(type){
                    ADD_CUSTOMER_RESULT ->{
                        this.addSupportCustomer(upFileNames)
                    }
                    ADD_REQ_OR_REC ->{
                        this.addReq(upFileNames)
                    }
                }
            } else {
                DialogManager.getInstance().closeWaitDialog()
                DialogManager.getInstance().showMessageDialogGenerator(this, DialogTitle.Failure, getString(R.string.dialog_upload_fail))
            }
        }

    }

    private fun addSupportCustomer(returnList:ArrayList<String>) {

        viewModel?.let {
            it.getAddList()?.let { addList ->
                // Uploaded names carry "P<index>I" / "V<index>" of the item they belong to, so item 1
                // does not take item 10's "P10I" or "V10"
                addList.withIndex().forEach{ (i, model) ->
                    model.photos.clear()
                    // Each item's photos are rebuilt only from returned names that contain
                    // "images" and that item's "P<index>I" marker, replacing the local entries
                    // cleared just above.
                    val images = ArrayList<String>()
                    returnList.forEach { n ->

                        if(n.contains("images") && n.contains("P${i}I")){
                            images.add(n)
                        }
                    }
                    model.photos.addAll(images)
                    // When no returned name matches, videos keeps its earlier value.
                    val video = returnList.find { n -> n.contains("videos") && n.contains(Regex("V${i}(?!\\d)")) }
                    video?.let { s ->
                        model.videos = s
                    }
                }

                // A userType of 1 sends the list to the dealer endpoint; a missing user or any
                // other value uses the standard one.
                val userType = AuthService().getUserData(this)?.userType
                if(userType == null || userType != 1){
                    Log.d("TAG s", addList.toString())
                    SupperortCustomersAPIService.getInstance().addSupportCustomer(this, addList) { result ->
                        DialogManager.getInstance().closeWaitDialog()
                        // On success the activity closes; on failure it stays open with a generic
                        // error dialog, so the user can press add again.
                        if (result == true){
                            Log.d("TAG add", "OK")
                            finish()
                        }else{
                            DialogManager.getInstance().showMessageDialogGenerator(this, DialogTitle.Failure, "Error")
                        }
                    }
                }else{
                    SupperortCustomersAPIService.getInstance().addSupportCustomerFromDealer(this, addList) { result ->
                        DialogManager.getInstance().closeWaitDialog()
                        if (result == true){
                            Log.d("TAG add", "OK")
                            finish()
                        }else{
                            DialogManager.getInstance().showMessageDialogGenerator(this, DialogTitle.Failure, "Error")
                        }
                    }
                }
            }

        }

    }

    private fun addReq(returnList:ArrayList<String>) {

        viewModel?.let {
            it.getRORList()?.let { rorList ->
                rorList.withIndex().forEach{(i, r) ->
                    r.photos.clear()
                    val images = ArrayList<String>()
                    returnList.forEach { n ->

                        if(n.contains("images") && n.contains("P${i}I")){
                            images.add(n)
                        }
                    }
                    r.photos.addAll(images)
                    val video = returnList.find { n -> n.contains("videos") && n.contains(Regex("V${i}(?!\\d)")) }
                    if(video != null) {
                        // Writing index 0 needs a non-empty list, and a matching name exists only
                        // for items whose videos list was non-empty in onClick.
                        r.videos[0] = video
                    }
                }

                // Same routing as addSupportCustomer: userType 1 picks the dealer endpoint for the
                // list.
                val userType = AuthService().getUserData(this)?.userType
                if (userType == null || userType != 1){
                    SupperortCustomersAPIService.getInstance()
                            .addSupportReqOrRecommend(this, rorList) { result ->
                        DialogManager.getInstance().closeWaitDialog()
                        if (result) {
                            finish()
                        } else
                            DialogManager.getInstance().showMessageDialogGenerator(
                                    this,
                                    DialogTitle.Failure,
                                    "Error")
                    }
                }else{
                    SupperortCustomersAPIService.getInstance().addSupportReqOrRecommendDealer(this, rorList) { result ->
                        DialogManager.getInstance().closeWaitDialog()
                        if (result){
                            finish()
                        }else{
                            DialogManager.getInstance().showMessageDialogGenerator(this, DialogTitle.Failure, "Error")
                        }
                    }
                }
            }

        }

    }

    private fun showAlertDialog() {
        // The tapped position indexes the same string array that fills the dialog, so keyWord
        // becomes the label the user chose.
        DialogManager.getInstance().showItemDialogGenerator( this,
            R.string.select_problem_alertdialog_title,
            R.array.problem_alertDialog,
            true) { _, which ->
            keyWord = resources.getStringArray(R.array.problem_alertDialog)[which]
            goAddListActivity()
        }
    }

    private fun goAddListActivity() {
        val intent = Intent(this, AddSupportActivity::class.java)
        keyWord?.let {
            intent.putExtra("keyWord", it)
            // Only the addSupportMenu2 label opens the screen for a request or recommendation;
            // every other label expects a customer entry, and the code chosen here decides how
            // onActivityResult reads the result.
            if(it == getString(R.string.addSupportMenu2)){
                startActivityForResult(intent, ADD_REQ_OR_REC)
            }else{
                startActivityForResult(intent, ADD_CUSTOMER_RESULT)
            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_add_support, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.addSupportItem -> {
                // With the addSupportMenu2 keyword the form opens at once; any other keyword first
                // asks for a problem type, which overwrites keyWord for later presses too.
                keyWord?.let {
                    if(it == getString(R.string.addSupportMenu2)){
                        goAddListActivity()
                    }else
                        showAlertDialog()
                }

            }
            // The up arrow set in setupAction closes this screen without submitting.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
