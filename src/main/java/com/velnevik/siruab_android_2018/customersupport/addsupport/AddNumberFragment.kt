/*
 * Mirrors an edit field into the shared AddSupportActivityModel as the user types, using the same
 * activity-scoped model as the machine-code fragment. The fragment is its own TextWatcher, and
 * only onTextChanged does any work. An empty field is stored as "0", so the model never receives
 * an empty number from here.
 */
package com.velnevik.siruab_android_2018.customersupport.addsupport

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.AddSupportActivityModel

class AddNumberFragment : Fragment(), TextWatcher {
    private var viewModel: AddSupportActivityModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            viewModel = ViewModelProviders.of(this).get(AddSupportActivityModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_add_number_units, container, false)
        view.findViewById<EditText>(R.id.number_editext).addTextChangedListener(this)
        return view
    }

    override fun beforeTextChanged(textStr: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * This runs on every keystroke. Typing "12" stores "1" and then "12", and deleting everything
     * stores "0". Non-empty text is passed on exactly as entered, with no numeric check.
     */
    override fun onTextChanged(textStr: CharSequence?, start: Int, before: Int, count: Int) {
        if (textStr == null || textStr?.length == 0) {
            viewModel?.setNumber("0")
        } else {
            viewModel?.setNumber(textStr.toString())
        }
    }

    /**
     * Left empty along with beforeTextChanged only because TextWatcher requires all three methods.
     */
    override fun afterTextChanged(s: Editable?) {
    }
}
