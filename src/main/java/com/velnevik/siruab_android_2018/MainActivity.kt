/*
 * Hosts the app's main screen: a navigation drawer whose items swap fragments inside R.id.center,
 * start a QR scan, open a registration route or open web pages. onCreate builds the toolbar and
 * drawer, then, only when a network is available, may sign in again with stored credentials before
 * getBaseData adds the fragments, wires the FAB and header, and shows the home page. Fragments are
 * added once and after that are only hidden and shown by switchFragment, which also hides the two
 * role menu items that the support entry shows again by userType. Results from the sign-in screen
 * and the scanner come back through onActivityResult.
 */
package com.velnevik.siruab_android_2018

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.crashlytics.android.Crashlytics
import com.google.zxing.integration.android.IntentIntegrator
import com.velnevik.siruab_android_2018.customersupport.PersonnelPageViewFragment
import com.velnevik.siruab_android_2018.customersupport.containers.CustomerSupportFragment
import com.velnevik.siruab_android_2018.customersupport.dealer.DealerSupportFragment
import com.velnevik.siruab_android_2018.customersupport.viewmodels.CustomerSupportViewModel
import com.velnevik.siruab_android_2018.home.HomeFragment
import com.velnevik.siruab_android_2018.productinfo.containers.SearchFragment
import com.velnevik.siruab_android_2018.registSoldRecord.RegistSoldRecordFragment
import com.velnevik.siruab_android_2018.services.api.SirubaURLs
import com.velnevik.siruab_android_2018.services.api.UserService
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.services.business.product.ProductService
import com.velnevik.siruab_android_2018.services.shared.ToolLibrary
import com.velnevik.siruab_android_2018.sign.SignActivity
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle

import extension.setupWindow

import io.fabric.sdk.android.Fabric

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, CustomerSupportFragment.OnFragmentInteractionListener {


    /**
     * Set by setUserName from AuthService.tokenValid each time the header is refreshed.
     */
    var validUser: Boolean = false
    /**
     * Drawer items cached by setMenu; switchFragment hides both, and onNavigationItemSelected
     * shows one of them again depending on userType.
     */
    private var controlerMenu:MenuItem? = null
    private var staffMenu: MenuItem?= null
    private lateinit var viewModel: CustomerSupportViewModel

    /**
     * Order is fixed: the menu handler picks fragments by index (0 home, 1 search, 2 customer
     * support, 3 dealer, 4 personnel). Each instance lives as long as the activity and is only
     * hidden or shown; after a recreation setupTransaction puts the restored instances in their place.
     */
    private var currentFragments = listOf(
        HomeFragment(),
        SearchFragment(),
        CustomerSupportFragment(),
        DealerSupportFragment(),
        PersonnelPageViewFragment() ,
        RegistSoldRecordFragment())

    /**
     * The fragment last passed to switchFragment.
     */
    private var showFragment: Fragment = currentFragments[0]



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this,Crashlytics())
        setupWindow(this)

        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        //set up toolbar,menu
        setToolbar(this)
        setMenu(this)

        // ViewModelProviders scopes the model to this activity, so the same instance survives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(CustomerSupportViewModel::class.java)

        //init nav view
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        //check network state
        if(checkNetworkState()){
            //network success
            viewModel.fetchCountry()

            // When loginType is true, the stored account and password are used to sign in again;
            // otherwise the header and pages are set up at once with whatever token is stored.
            val data = AuthService().getLoggedinData()
            Log.d("TAG-a",data.loginType.toString())
            if(data.loginType){
                //valid
                val authService = AuthService()
                // The old token is deleted before signIn, so the token that is checked afterwards
                // comes only from this sign-in.
                authService.deleteToken(this.applicationContext)
                DialogManager.getInstance().showWaitDialog(this@MainActivity)
                UserService.getInstance()
                    .signIn(data.account,data.password,this){signedIn ->

                        DialogManager.getInstance().closeWaitDialog()

                        // On failure the stored login data is cleared, so the next launch takes
                        // the loginType false branch.
                        if (!signedIn) {
                            //failure

                            AuthService().clearLogginData()

                            // The toast and the view setup below are posted to Dispatchers.Main,
                            // so they run on the main thread whichever thread invokes the
                            // callback.
                            GlobalScope.launch(Dispatchers.Main) {
                                Toast.makeText(applicationContext, R.string.signin_Error, Toast.LENGTH_SHORT).show()
                            }

                        }

                        // Runs after both success and failure; only the header content differs,
                        // depending on the token and the stored user data.
                        GlobalScope.launch(Dispatchers.Main){
                            AuthService().tokenValid(SirubaApp.context)
                            setUserName()
                            getBaseData()
                        }
                    }

            }
            else {
                //invalid
               AuthService().tokenValid(SirubaApp.context)
               setUserName()
               getBaseData()

            }
        }
        else{
            // Without a network only this dialog is shown; getBaseData is not called, so no
            // fragment is added and the FAB and header listeners are not set.
            DialogManager.getInstance().showMessageDialogGenerator(this@MainActivity,DialogTitle.Failure,this@MainActivity.getString(R.string.dialog_context_network_error))
        }
    }

    /**
     * Called once from onCreate, either directly or from the sign-in callback. setupTransaction
     * comes first because the final switchFragment can only hide and show fragments that are
     * already added.
     */
    internal fun getBaseData() {


            setupTransaction()

            setupFab(this)

            //getProblemListData
            getErrorCode()

            //set onClickListener
            setupNavHeaderItem()

            //show first fragment
            switchFragment(currentFragments[0])

    }

    /**
     * Every fragment is added to R.id.center here, tagged with its class name, unless the manager
     * restored it under that tag after a recreation. switchFragment only hides and shows them, so
     * this must run before the first switch.
     */
    private fun setupTransaction(){
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        currentFragments = currentFragments.map { manager.findFragmentByTag(it.javaClass.name) ?: it }
        // add all fragments to transaction
        for (fragment in currentFragments){
            if (!fragment.isAdded) transaction.add(R.id.center,fragment,fragment.javaClass.name)
        }
        // The add transaction is committed before switchFragment commits its hide/show one, and
        // the manager runs pending transactions in commit order.
        transaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for both the sign-in and the scan requests.
        if (resultCode == RESULT_OK) {
            if (requestCode == LOGIN_CODE) {
                // After a successful sign-in, the home page is shown and the support view model
                // reloads its network data.
                switchFragment(currentFragments[0])
                viewModel.initNetworkRequest()
            }else if (requestCode == IntentIntegrator.REQUEST_CODE){
                val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                // The code is the text between the first "=" and the first "$". For "id=ABC$x",
                // "$" is at 6 and "=" at 2, and 6 > 3 gives "ABC". Without "$" the index is -1 and
                // "No Data" is shown. Without "=" the start becomes 0, so "ABC$" also gives "ABC".
                // "a=$" gives 2 > 2, false, so the code must not be empty.
                if (scanResult.contents.indexOf("$") > scanResult.contents.indexOf("=") + 1){
                    ProductService.getInstance().searchProductAndIntent(this,scanResult.contents.substring(scanResult.contents.indexOf("=") + 1, scanResult.contents.indexOf("$")))
                    Log.d("Barcode: ", scanResult.contents.substring(scanResult.contents.indexOf("=") + 1, scanResult.contents.indexOf("$")))
                }
                else{
                    Toast.makeText(applicationContext, "No Data", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the header on every return to the activity, for example after SignActivity
        // closes.
        setUserName()
    }

    /// current fragment to show
    private fun switchFragment(fragmentToShow: Fragment){

        // The role items are hidden synchronously before the UI-thread block. Callers that call
        // setVisible(true) right after switchFragment therefore have the last word.
        controlerMenu?.setVisible(false)
        staffMenu?.setVisible(false)


        // runOnUiThread runs the block at once when called from the main thread and otherwise
        // posts it there.
        runOnUiThread{

            //to main thread
            val transaction = supportFragmentManager.beginTransaction()
            //hide all fragments
            for (fragment in currentFragments) {
                // Every fragment is hidden, including the target, and then the target alone is
                // shown in the same transaction, so exactly one page ends up visible.
                transaction.hide(fragment)
            }
            //show current fragment
            transaction.show(fragmentToShow)
            this.showFragment = fragmentToShow
            transaction.commit()
        }

    }

    //check network state
    private fun checkNetworkState(): Boolean {
        val networkInfo = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // activeNetworkInfo is null when there is no active network, and that case counts as
        // offline.
        return networkInfo?.isAvailable ?: false
    }

    //get error code
    private fun getErrorCode(){
        // The callback ignores its result; only the request itself is made here.
        SupperortCustomersAPIService.getInstance().getFetchProblemListData(this)
        {

        }
    }

    private fun setupNavHeaderItem() {
        val headerView: View = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        //login
        headerView.setOnClickListener {
            val intent = Intent(this@MainActivity, SignActivity::class.java)
            // The result comes back to onActivityResult under LOGIN_CODE.
            startActivityForResult(intent, LOGIN_CODE)
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
    }

    override fun onBackPressed() {
        // An open drawer is closed first, and only a closed drawer lets the default back handling
        // run.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    //set name to navigationView header
    internal fun setUserName(){
        val authService = AuthService()
        // The header starts with an empty name and the login prompt. Stored name and email replace
        // them only when tokenValid returned false and stored user data exists.
        validUser = authService.tokenValid(this)
        //init nav view
        val headerView: View = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val name = headerView.findViewById<TextView>(R.id.header_name)
        name.text = ""
        val email = headerView.findViewById<TextView>(R.id.textView)
        email.text = resources.getText(R.string.login_text)
        if(!validUser) {
            val data = AuthService().getUserData(this)
            if (data != null) {
                name.text = data.userName
                email.text = data.email
            }

        }
    }

    private fun showNormaDialog() {
        // show Dialog
        AlertDialog.Builder(this).setTitle(R.string.exit_dialog_title)
            .setMessage(R.string.exit_dialog_message)
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_ok)
            { _, _ -> System.exit(0) }.show()
    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {


        val reFab = findViewById<FloatingActionButton>(R.id.reFab)
        // The FAB is shown again on every drawer selection, undoing the hide done by nav_reg or by
        // the FAB's own click.
        reFab.visibility = View.VISIBLE

        //show current fragment
        when (item.itemId) {
            R.id.nav_home -> switchFragment(currentFragments[0])
            R.id.nav_search -> switchFragment(currentFragments[1])
            R.id.nav_slideshow ->{
                // A null userType, when there is no stored user, falls to the else branch and
                // opens customer support.
                val userType = AuthService().getUserData(this)?.userType
                when(userType){
                    0 ->{

                        // setVisible(true) is called after switchFragment because switchFragment
                        // hides both role items.
                        switchFragment(currentFragments[4])
                        staffMenu?.setVisible(true)
                    }
                    1 ->{
                        switchFragment(currentFragments[3])
                        controlerMenu?.setVisible(true)
                    }
                    else ->{
                        switchFragment(currentFragments[2])
                    }
                }
            }
            R.id.nav_manage -> setupCameraKitView(this)

            R.id.nav_reg -> {
                val userData = AuthService().getUserData(this)
                // && binds tighter than ||, so this reads (userData present and userType 0) or
                // userType 1.
                if (userData != null && userData.userType == 0 ||
                    AuthService().getUserData(this)?.userType == 1){
                    reFab.visibility = View.GONE
                    // Navigates through ARouter by route path instead of switching to a local
                    // fragment.
                    ARouter.getInstance().build("/Product/Registration").navigation()
                }
            }
            R.id.nav_url_car -> startUrlView(SirubaURLs.sirubaCar)
            R.id.nav_url_part -> startUrlView(SirubaURLs.sirnbaPart)
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        // Returning true marks the tapped item as selected in the drawer.
        return true
    }

    override fun onFragmentInteraction(uri: Uri) {

    }

    private fun startUrlView(url: String) {
        val uri = Uri.parse(url);
        // Hands the URL to whatever app handles ACTION_VIEW for it, usually a browser.
        startActivity(Intent(Intent.ACTION_VIEW, uri));

    }

    //close APP
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true without calling super consumes the back key release, so the back key
            // opens the exit dialog from any page.
            showNormaDialog()
            return true
        }

        return super.onKeyUp(keyCode, event)
    }

    //強制隱藏鍵盤
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Runs on each new touch, before the event is dispatched; the event is still passed on
            // below, so views receive the touch as usual.
            ToolLibrary().hideKeyboard(this, ev, this.currentFocus)

        }
        return super.dispatchTouchEvent(ev)
    }

    //drawer toggle on the toolbar
    private fun setToolbar(activity: MainActivity) {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(activity, drawer, activity.findViewById<Toolbar>(R.id.toolbar),
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state; the listener keeps it in step afterwards.
        toggle.syncState()
    }

    //role menu items of the drawer, shown by the support page
    private fun setMenu(activity: MainActivity) {
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        controlerMenu = menu.findItem(R.id.nav_controler)
        // Must run before any switchFragment or drawer selection, because both read these cached
        // items; onCreate calls it first.
        staffMenu = menu.findItem(R.id.nav_staff)
    }

    // The FAB opens the registered sold record page, for userType 0 or 1 only, as nav_reg checks.
    private fun setupFab(activity: MainActivity) {
        activity.findViewById<FloatingActionButton>(R.id.reFab).setOnClickListener {
            val userType = AuthService().getUserData(activity)?.userType
            if (userType == 0 || userType == 1) {
                // Index 5 is the RegistSoldRecordFragment, which no drawer item switches to.
                switchFragment(currentFragments[5])
                // hidden as nav_reg does, so it no longer covers the page's own FAB
                it.visibility = View.GONE
            }
        }
    }

    //QR code scan; the result comes back to onActivityResult
    private fun setupCameraKitView(activity: MainActivity) {
        // Scans only QR codes, without a beep and without locking orientation.
        IntentIntegrator(activity)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setBeepEnabled(false)
                .setOrientationLocked(false)
                .initiateScan()
    }

    /**
     * Request code for SignActivity. It has to differ from IntentIntegrator.REQUEST_CODE, or the
     * login branch in onActivityResult would also take scan results.
     */
    private val LOGIN_CODE = 3
}
