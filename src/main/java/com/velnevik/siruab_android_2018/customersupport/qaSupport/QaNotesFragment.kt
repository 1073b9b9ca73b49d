/*
 * A text box bound to one string of the activity-scoped SupportQAViewModel, which QaSendFragment
 * reads. Subclasses choose which string through the three open members, as QaReplyFragment does
 * for the reply. The box is refilled from the model before the watcher is attached, so rebuilding
 * the view does not write the text back.
 */
package com.velnevik.siruab_android_2018.customersupport.qaSupport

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
import com.velnevik.siruab_android_2018.customersupport.viewmodels.SupportQAViewModel

/**
 * The QA notes. Every change is kept in the activity-scoped view model, which QaSendFragment
 * submits.
 */
open class QaNotesFragment : Fragment() {

    private var viewModel: SupportQAViewModel? = null
    /**
     * This is read only in onCreateView, after construction has finished, so a subclass's
     * overriding value is already set when it is used.
     */
    protected open val hint = R.string.qa_notes_hint
    /**
     * text and keep must name the same model field, or the box would show one value while edits
     * are stored in another.
     */
    protected open fun text(model: SupportQAViewModel) = model.getNotes()
    protected open fun keep(model: SupportQAViewModel, text: String) = model.setNotes(text)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(SupportQAViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_text_input, container, false)
        val editText = view.findViewById<EditText>(R.id.text_input_editText)
        editText.setHint(hint)
        // With no model the box starts empty, and later edits are not kept anywhere.
        viewModel?.let { editText.setText(text(it)) }
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The finished text of each edit replaces the stored value through the subclass's
                // keep.
                viewModel?.let { keep(it, s.toString()) }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        return view
    }
}
