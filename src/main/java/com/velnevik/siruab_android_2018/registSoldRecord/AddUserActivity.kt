/*
 * Collects a new client's company name, address, phone, contact name and country on one form and
 * returns them to the calling screen as a ClientModel. The caller passes the country names as a
 * string-list extra. onCreate puts a prompt entry in front of those names and then sets up the
 * toolbar and the form. The submit handler reads the fields and rejects an empty company name or
 * the prompt entry. Otherwise it returns the model with RESULT_OK under the "Result" key and
 * closes.
 */
package com.velnevik.siruab_android_2018.registSoldRecord

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.SirubaApp
import com.velnevik.siruab_android_2018.models.RegistModel.ClientModel
import com.velnevik.siruab_android_2018.staticData.DialogManager
import com.velnevik.siruab_android_2018.staticData.DialogTitle
import com.rengwuxian.materialedittext.MaterialEditText

class AddUserActivity : AppCompatActivity() {

    /**
     * Backs the spinner. Index 0 is always the prompt string, so a real country is any position
     * above 0.
     */
    private val countryList = ArrayList<String>()
    /**
     * Read from the spinner on every submit press and passed as the country of the returned model.
     */
    private var selectedCountry: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_regist_user)
        countryList.add(getString(R.string.selectCountry))
        // If the "CountryList" extra is absent, addAll receives null and throws. The catch then
        // shows a toast, and the spinner is left with only the prompt entry.
        try {
            countryList.addAll(intent.getStringArrayListExtra("CountryList"))
        } catch (e: Exception) {
            Toast.makeText(this, "Error CountryList", Toast.LENGTH_SHORT).show()
        }
        setToolbar()
        setView()
    }


    private fun setToolbar() {
        val myToolbar = supportActionBar
        if (myToolbar != null) {
            myToolbar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.side_nav_bar))
            myToolbar.setDisplayHomeAsUpEnabled(true)
            myToolbar.setDisplayShowHomeEnabled(true)
            myToolbar.setHomeButtonEnabled(true)
            myToolbar.title = getString(R.string.newUser)
            myToolbar.elevation = 0f
        }

        // A status bar color only takes effect with the translucent flag cleared and system-bar
        // background drawing enabled, so these two calls come before setStatusBarColor.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        getWindow().setStatusBarColor(getColor(R.color.redTomato))
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels for the current display. Returns 0
     * when the theme does not define it.
     */
    private fun getActionBarHeight(): Int {
        val tv = TypedValue()
        return if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        } else 0
    }

    private fun setView() {
        // The top padding is the full action bar height, or none when the theme lacks
        // actionBarSize.
        findViewById<MaterialEditText>(R.id.account).setPaddings(0, getActionBarHeight(), 0, 0)

        val adapter = ArrayAdapter(SirubaApp.getContext(), R.layout.component_textview, countryList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val spinner: Spinner = findViewById<Spinner>(R.id.spinner)
        spinner.adapter = adapter
        spinner.setPrompt(getString(R.string.selectCountry))

        val submit = findViewById<Button>(R.id.submit)

        submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The safe cast falls back to an empty string when nothing is selected. The
                // position check below still rejects the prompt entry.
                selectedCountry = (findViewById<Spinner>(R.id.spinner).selectedItem as? String ?: "")

                // The checks run in order, so an empty company name is reported before a missing
                // country, and each press shows at most one warning.
                if (findViewById<MaterialEditText>(R.id.account).getText().toString().length == 0) {
                    DialogManager.instance.showMessageDialogGenerator(this@AddUserActivity, DialogTitle.Warning, "${getString(R.string.insertFactoryName)}!")
                } else if (findViewById<Spinner>(R.id.spinner).selectedItemPosition == 0) {
                    DialogManager.instance.showMessageDialogGenerator(this@AddUserActivity, DialogTitle.Warning, "${getString(R.string.selectCountry)}!")
                } else {

                    val company = findViewById<MaterialEditText>(R.id.account).getText().toString()
                    val address = findViewById<MaterialEditText>(R.id.address).getText().toString()
                    val phone = findViewById<MaterialEditText>(R.id.phone).getText().toString()
                    val firstName = findViewById<MaterialEditText>(R.id.user).getText().toString()
                    // The third argument is always an empty string. Address, phone and name are
                    // passed as typed and may be empty.
                    val result = ClientModel(address, selectedCountry, "", phone, firstName, company)

                    val intent = Intent()
                    intent.putExtra("Result", result)
                    // The result is set before finish() so the caller receives RESULT_OK with the
                    // "Result" extra.
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        })

    }


    /**
     * The up arrow closes the screen without setting a result, so the caller gets the default
     * cancelled result.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item != null) {
            when (item.itemId) {
                android.R.id.home -> { finish() }
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
