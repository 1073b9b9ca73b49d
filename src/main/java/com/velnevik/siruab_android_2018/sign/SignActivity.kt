/*
 * Hosts the sign-in screen, which is built from three fragments stacked in one container: sign-in,
 * AboutMeFragment and password reset. setupTransaction adds them, or takes back the instances the
 * fragment manager restored. switchFragment then hides all three and shows one of them. Each
 * onResume picks the fragment to show: a stored "token" in the "sign" preferences shows
 * AboutMeFragment, and otherwise the sign-in form shows. Clicks on sign-in, forgot-password and
 * back-to-sign-in move between the fragments or start an asynchronous login. A successful login
 * sets RESULT_OK and finishes.
 */
package com.velnevik.siruab_android_2018.sign

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.LoggedinModel
import com.velnevik.siruab_android_2018.services.api.UserService
import com.velnevik.siruab_android_2018.services.business.AuthService
import com.velnevik.siruab_android_2018.services.shared.ToolLibrary
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle
import com.rengwuxian.materialedittext.MaterialEditText

class SignActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Position matters: index 0 is sign-in, 1 is AboutMeFragment and 2 is reset, and onResume and
     * onClick switch by these indexes. setupTransaction may replace the elements.
     */
    private var currentFragments: List<Fragment> = listOf(SigninFragment(),
                                                          AboutMeFragment(),
                                                          ForgetFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign)

        setupActionBar()
        setupTransaction()
    }

    /**
     * This runs on every return to the foreground, so a token saved while the activity was paused
     * takes effect on the next resume.
     */
    override fun onResume() {
        super.onResume()

        val pref = getSharedPreferences("sign", Context.MODE_PRIVATE)
        val barrerToken = pref.getString("token", null)

        if (barrerToken != null) {
            switchFragment(currentFragments[1])
        } else {
            switchFragment(currentFragments[0])

            // Button listeners are attached only on the no-token path, after the sign-in fragment
            // is shown.
            setFindViewID()
        }
    }

    override fun onClick(view: View?) {
        // view!! throws on a null view; ids with no matching branch are ignored.
        when(view!!.id) {
            //The forget password textView.
            R.id.frgotPassword -> {
                switchFragment(currentFragments[2])

                // The back link's listener is attached only when the reset fragment is first
                // shown; attaching it again on later visits just replaces the same listener.
                val backSign = findViewById<TextView>(R.id.back_signin)
                backSign.setOnClickListener(this)
            }

            //The back signin textView from forget fragment.
            R.id.back_signin -> {
                switchFragment(currentFragments[0])
            }

            //When sign in button click

            //Take account and password from the TextView and store them

            //Adjust that the there is match or not
            R.id.sign_button -> {
                val account = findViewById<MaterialEditText>(R.id.sign_account).text.toString()
                val password = findViewById<MaterialEditText>(R.id.sign_password).text.toString()

                loadLoginAsync(account, password)
            }
        }
    }

    private fun setupActionBar() {
        // Top padding equal to the status bar height keeps the tabs from sitting under the status
        // bar.
        findViewById<TabLayout>(R.id.activity_add_support_tablayout)
                .setPadding(0, getStatusBarHeight(), 0, 0)
        supportActionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.side_nav_bar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
            elevation = 0f
        }
    }

    private fun getStatusBarHeight(): Int {
        // getIdentifier returns 0 when the platform defines no such dimension, so the padding
        // falls back to 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId)
        }
        return 0
    }

    private fun setFindViewID () {
        findViewById<Button>(R.id.sign_button).setOnClickListener(this)
        findViewById<TextView>(R.id.frgotPassword).setOnClickListener(this)
    }

    /*Prepare fragments, that will display if user choose. Add SignInFragment first and fixed.
      After a recreation the fragments the manager restored are used instead of new ones.*/
    private fun setupTransaction () {
        val ft = supportFragmentManager.beginTransaction()
        // After recreation the manager already holds fragments tagged with each class name. For
        // example, the restored SigninFragment replaces the fresh one, so later hide and show
        // calls act on the attached instances.
        currentFragments = currentFragments.map { supportFragmentManager.findFragmentByTag(it.javaClass.name) ?: it }

        // The fragments are added only when the manager holds none; otherwise restored fragments
        // would be duplicated in the container.
        if (supportFragmentManager.fragments.isEmpty()) {
            for (curFragment in currentFragments) {
                ft.add(R.id.signLayout, curFragment, curFragment.javaClass.name)
            }
        }

        ft.commit()
    }

    private fun loadLoginAsync(account: String, password: String) {
        // The checkbox is read when the callback runs, not when the login starts.
        val checkBox = findViewById<CheckBox>(R.id.singin_checkBox)

        DialogManager.getInstance().showWaitDialog(this)
        UserService.getInstance().signIn(account, password, this,
                { signedIn ->
                    DialogManager.getInstance().closeWaitDialog()
                    when (signedIn) {
                        true -> {
                            // Account and password are stored through AuthService only when the
                            // checkbox is ticked; the activity still finishes with RESULT_OK
                            // either way.
                            if (checkBox.isChecked) {
                                val auth = AuthService()
                                val loggedinModel = LoggedinModel(true, account, password)

                                auth.setLoggedinData(loggedinModel)
                            }

                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        else -> {
                            DialogManager.getInstance().showMessageDialogGenerator(
                                    this@SignActivity,
                                    DialogTitle.Warning,
                                    getString(R.string.signin_Error))
                        }
                    }
                })
    }

    /**
     * runOnUiThread lets callbacks on any thread switch fragments. Hiding every fragment first
     * leaves only the target visible.
     */
    private fun switchFragment(target: Fragment) = runOnUiThread {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()

        for (currentFragment in currentFragments) {
            transaction.hide(currentFragment)
        }

        transaction.show(target)
        transaction.commit()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // The keyboard is hidden on each touch-down before normal dispatch, and the event
            // still reaches the views through super.
            MotionEvent.ACTION_DOWN -> {
                ToolLibrary().hideKeyboard(this, ev, currentFocus)
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow finishes without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
