/*
 * Keeps two text boxes in step with the activity-scoped AddSupportActivityModel, which outlives
 * this tab's view, so the typed error code and machine number survive a rebuilt view and are there
 * when AddMediaFragment's submit copies them into SupportContextDatasModel. onCreate must fetch
 * the model before onCreateView reads it. The view is filled from the model first and the watchers
 * are attached afterwards.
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

/**
 * The error code and machine serial number tab (first problem category only): each field is
 * written into the activity-shared AddSupportActivityModel on every change.
 */
class AddECandMNFragment : Fragment() {
    /**
     * Null only when the fragment has no activity at creation; every use goes through ?., so the
     * typed text is then simply not kept.
     */
    private var viewModel: AddSupportActivityModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            // ViewModelProviders.of(activity) hands the same instance to every fragment of the
            // activity, which is how this tab shares state with the media tab.
            viewModel = ViewModelProviders.of(this).get(AddSupportActivityModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_add_ecandmn, container, false)
        val errorCodeText = view.findViewById<EditText>(R.id.add_error_code_editext)
        val machineNumberText = view.findViewById<EditText>(R.id.add_machine_number_editext)
        // The text is restored before addTextChangedListener, so these setText calls are not
        // echoed back into the model.
        viewModel?.let {
            errorCodeText.setText(it.errorCode)
            machineNumberText.setText(it.machineNumber)
        }
        errorCodeText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // onTextChanged gives the full current text on every keystroke, and a null
                // sequence is stored as "". For example, typing "E1" and then deleting both
                // characters leaves errorCode as "".
                viewModel?.errorCode = s?.toString() ?: ""
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        machineNumberText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Same rule as the error code: the whole current text is stored, with null stored
                // as "".
                viewModel?.machineNumber = s?.toString() ?: ""
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        return view
    }
}
