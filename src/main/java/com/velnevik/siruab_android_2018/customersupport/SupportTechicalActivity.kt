/*
 * Shows a full-screen text field for technical support under a red action bar and status bar, with
 * an Up button. onCreate sets the layout, styles the bars, and then pads the text by the two bar
 * heights. Pressing Up closes the activity.
 */
package com.velnevik.siruab_android_2018.customersupport

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.MenuItem
import android.view.WindowManager
import android.widget.EditText
import com.velnevik.siruab_android_2018.R

class SupportTechicalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_techical_handle)
        setupActionBar()
        setView()
    }

    // Keep the text below the status bar and the action bar
    private fun setView() {
        // For example, a 72 px status bar plus a 168 px action bar gives 240 px of top padding.
        val marginTop = getStatusBarHeight()+getActionBarHeight()
        findViewById<EditText>(R.id.support_techical_handel_editText).run {
            // These padding values are raw pixels, not dp.
            setPadding(20, marginTop, 20, 0)
        }
    }

    private fun setupActionBar() {
        supportActionBar?.apply {
            setBackgroundDrawable(ContextCompat.getDrawable(this@SupportTechicalActivity, R.color.f6_red))
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
        }
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = this@SupportTechicalActivity.getColor(R.color.f6_red)
        }
    }

    private fun getStatusBarHeight(): Int {
        var result = 0
        // The identifier is 0 when the platform has no such dimen, and the height then stays 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    private fun getActionBarHeight(): Int{
        val tv = TypedValue()
        var actionBarHeight = 0
        // If the theme does not resolve actionBarSize, the height stays 0.
        if(theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }
        return actionBarHeight
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // finish() is called, and super still runs afterwards, so its return value is what gets
        // returned.
        if(item?.itemId == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
