/*
 * The fragment is itself the TextWatcher for its single text box. Each edit is copied into the
 * activity-scoped AddSupportActivityModel as the problem content, which the media tab's submit
 * sends for both add types. When the view is rebuilt, the box is refilled from the model before
 * the watcher is attached.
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
 * The description tab: writes the typed text into the activity-shared AddSupportActivityModel on
 * every change.
 */
class ProblemDescriptionFragment : Fragment(), TextWatcher {
    private var viewModel: AddSupportActivityModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            viewModel = ViewModelProviders.of(this).get(AddSupportActivityModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_problem_description, container, false)
        val editText = view.findViewById<EditText>(R.id.problem_description_editext)
        // A null content leaves the box empty. The restore runs before the listener is added, so
        // it is not written back.
        viewModel?.getProblemContent()?.let { editText.setText(it) }
        editText.addTextChangedListener(this)
        return view
    }

    override fun beforeTextChanged(textStr: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(textStr: CharSequence?, start: Int, before: Int, count: Int) {
        // The full current text is stored on every change, with null stored as "", so the model
        // never holds null after an edit.
        viewModel?.setProblemContent(textStr?.toString() ?: "")
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
